/*
 * Holds one shared analytics router and one coroutine scope for tracking and hands them out
 * through accessors, while each call to datadog builds a new config.
 */
package app.tracking

import datadog.DatadogConfig
import app.events3.EventRouter as AnalyticsTracker
import app.tracking.filter.EventSource as TrackingListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class TrackingAppModule {

    private val analytics: AnalyticsTracker = AnalyticsTracker()

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Main.immediate runs on
     * the main thread.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun trackingListener(): TrackingListener =
        analytics

    fun datadog(): DatadogConfig =
        DatadogConfig("9.15.0")

    fun scope(): CoroutineScope =
        coroutineScope
}
