/*
 * Adds Datadog RUM's current global attributes to each trace event before it is published.
 */
package app.tracing

import decorator.Decorator
import app.logging2.Logger2
import com.datadog.android.rum.GlobalRum
import tracing.TraceEvent
import tracing.withAttributes

class GlobalAttributeDecorator : Decorator<TraceEvent> {
    override suspend fun decorate(event: TraceEvent): TraceEvent {
        return event.withAttributes(getGlobalAttributes().toMap())
    }

    // The attribute map is not exposed publicly, so it is read via reflection.
    @Suppress("UNCHECKED_CAST")
    fun getGlobalAttributes(): Map<String, Any?> = try {
        // A missing field or a value that is not a Map falls to the catch, so the event still
        // passes on, just without extra attributes.
        val field = GlobalRum::class.java.getDeclaredField("globalAttributes")
        field.isAccessible = true
        val globalAttributes = field.get(GlobalRum) as Map<String, Any?>

        globalAttributes
    } catch (ex: Exception) {
        Logger2.instance.logThrowable(ex)
        emptyMap()
    }
}
