package app.tracing3

import eu.TracingTarget

/**
 * Runs block as a trace; entries block adds to its map become finish properties.
 */
interface Tracer {
    suspend fun <T> traceCoroutine(
        key: String,
        properties: Map<String, Any?> = emptyMap(),
        vararg sendTo: TracingTarget,
        block: suspend MutableMap<String, Any?>.() -> T
    ): T
}
