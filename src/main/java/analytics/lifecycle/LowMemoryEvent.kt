/*
 * Analytics event whose properties come from the memory snapshot; a null snapshot yields an empty
 * map.
 */
package analytics.lifecycle

import analytics.AnalyticsEvent
import metrics.MemoryUsage as MemoryState

data class LowMemoryEvent(private val memoryState: MemoryState?) : AnalyticsEvent {
    override val name: String = "gp_low_memory"
    override val properties: Map<String, Any> = memoryState?.toProperties() ?: emptyMap()
}
