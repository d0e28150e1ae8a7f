package app.tracing.publish

import app.tracing.config.TracingConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tracing.TraceEvent

/**
 * Publishes finished traces to the trace bus without blocking the caller.
 */
class TracingPublisher(private val config: TracingConfig) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun publish(event: TraceEvent) {
        scope.launch { config.publish(event) }
    }
}
