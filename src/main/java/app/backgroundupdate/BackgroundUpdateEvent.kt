/*
 * Marks background-update analytics events; their properties come from buildProperties on each
 * read and default to empty.
 */
package app.backgroundupdate

import analytics.AnalyticsEvent

sealed interface BackgroundUpdateEvent : AnalyticsEvent {
    fun buildProperties(): Map<String, Any?> = emptyMap()

    override val properties: Map<String, Any?>
        get() = buildProperties()
}
