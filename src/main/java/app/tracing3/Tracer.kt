/*
 * Contract for running a suspend block under a named trace, passing it a mutable property map.
 */
package app.tracing3

import tracing.TracingTarget

interface Tracer {
    suspend fun <T> traceCoroutine(
        traceName: String,
        properties: Map<String, Any?> = emptyMap(),
        vararg scenarios: TracingTarget,
        block: suspend (MutableMap<String, Any?>) -> T
    ): T
}
