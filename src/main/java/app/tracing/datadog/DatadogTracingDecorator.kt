/*
 * Adds the Datadog target to trace events that any registered matcher accepts and leaves other
 * events unchanged.
 */
package app.tracing.datadog

import decorator.Decorator
import tracing.TraceEvent
import tracing.TraceEvents
import tracing.TraceMatcher
import tracing.TracingTarget

class DatadogTracingDecorator : Decorator<TraceEvent> {
    private val matchers = mutableListOf<TraceMatcher>()
    
    fun addMatcher(matcher: TraceMatcher) {
        matchers.add(matcher)
    }

    override suspend fun decorate(event: TraceEvent): TraceEvent {
        // Events that already target Datadog skip matching and are returned as they are.
        if (event.targets.contains(TracingTarget.DATADOG)) {
            return event
        }

        // The first matching matcher routes the event to Datadog as well
        matchers.forEach { matcher ->
            if (matcher.matches(event)) {
                return TraceEvents.withTarget(event, TracingTarget.DATADOG)
            }
        }

        // Reached when no matcher accepted the event, or none were added.
        return event
    }
    
}
