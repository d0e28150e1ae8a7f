package tracing

enum class TracingTarget {
    DATADOG
}

sealed interface TraceEvent {
    val targets: List<TracingTarget>
}

/**
 * A finished trace: its name, start and end in epoch milliseconds, and its tags.
 */
data class TraceRecord(
    val name: String,
    val startMillis: Long,
    val endMillis: Long,
    val tags: Map<String, Any?>,
    override val targets: List<TracingTarget>,
) : TraceEvent

object TraceEvents {
    fun withTarget(event: TraceEvent, target: TracingTarget): TraceEvent = when (event) {
        is TraceRecord -> event.copy(targets = (event.targets + target).distinct())
    }
}

/**
 * Attributes already on the trace win over the given ones.
 */
fun TraceEvent.withAttributes(attributes: Map<String, Any?>): TraceEvent = when (this) {
    is TraceRecord -> copy(tags = attributes + tags)
}

interface TraceMatcher {
    fun matches(event: TraceEvent): Boolean
}

/**
 * Receives the traces routed to the target it is registered for.
 */
interface Core {
    val key: String

    suspend fun handle(request: TraceEvent)
}
