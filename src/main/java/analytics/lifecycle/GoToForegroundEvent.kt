/*
 * Stateless singleton analytics event that overrides only its fixed event name.
 */
package analytics.lifecycle

import analytics.AnalyticsEvent

object GoToForegroundEvent : AnalyticsEvent {
    override val name: String = "gp_go_to_foreground"
}
