package app.performance

import tracing.TraceEvent
import tracing.TraceRecord
import tracing.TraceMatcher

/**
 * Matches the app's performance traces, named "android.performance.*".
 */
class PerformanceTracesMatcher : TraceMatcher {
    override fun matches(event: TraceEvent): Boolean = when (event) {
        is TraceRecord -> event.name.startsWith("android.performance.")
    }
}
