/*
 * Each publish launches one coroutine that calls the suspending dispatch; the SupervisorJob keeps
 * one failed dispatch from cancelling later ones.
 */
package app.tracking.filter

import analytics.TrackingRequestPublisher
import events.AppEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Publishes tracked events to the bus without blocking the caller.
 */
class EventFilterModule(private val eventSource: EventSource) : TrackingRequestPublisher {
    /**
     * Main.immediate starts the coroutine at once when publish is called on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun publish(event: AppEvent) {
        scope.launch { eventSource.dispatch(event) }
    }
}
