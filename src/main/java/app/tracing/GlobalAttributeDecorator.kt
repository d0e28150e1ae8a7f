package app.tracing

import app.events.EventDecorator
import app.logging2.Logger2
import app.tracing.core.TraceEvent
import app.tracing.core.withAttributes
import z8.b_2

class GlobalAttributeDecorator : EventDecorator<TraceEvent> {
    override suspend fun decorateEvent(event: TraceEvent): TraceEvent {
        // toMap copies the attributes, so the event keeps a snapshot rather than the live map.
        return event.withAttributes(getGlobalAttributes().toMap())
    }

    // The attribute map is not exposed publicly, so it is read via reflection.
    @Suppress("UNCHECKED_CAST")
    fun getGlobalAttributes(): Map<String, Any?> = try {
        val field = b_2::class.java.getDeclaredField("globalAttributes")
        field.isAccessible = true
        val globalAttributes = field.get(b_2) as Map<String, Any?>

        globalAttributes
    } catch (ex: Exception) {
        // On reflection failure events pass through with no extra attributes instead of failing.
        Logger2.instance.logThrowable(ex)
        emptyMap()
    }
}
