/*
 * Analytics event pairing an error message with optional memory snapshot properties.
 */
package analytics.lifecycle

import analytics.AnalyticsEvent
import metrics.MemoryUsage as MemoryState

data class RestoreFromBackgroundEvent(private val message: String, private val memoryState: MemoryState?) : AnalyticsEvent {
    override val name: String = "gp_restore_from_background"
    /**
     * The message is always present; on a key clash, the snapshot's value replaces it.
     */
    override val properties: Map<String, Any> = mapOf("param_error_message" to message) + (memoryState?.toProperties() ?: emptyMap())
}
