/*
 * Holds a started trace's key, start time, properties and targets until finishing.
 */
package app.tracing3

import tracing.TracingTarget

data class TracingData(
    val key: String,
    val startTime: Long,
    val properties: Map<String, Any?>,
    val sendTo: List<TracingTarget>
)
