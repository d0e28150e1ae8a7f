package analytics

import events.AppEvent
import events.Destination
import events.EventDecorator
import listeners.TrackingListener

/**
 * Destinations a tracking listener is registered for.
 */
typealias TrackingSource = Destination

interface TrackingRequestPublisher {
    fun publish(event: AppEvent)
}

/**
 * Registers the decorators that every tracked event passes through, and the listeners of each
 * destination.
 */
interface TrackingInitializer {
    fun addDecorator(decorator: EventDecorator)

    fun addListener(listener: TrackingListener<AppEvent>, vararg sources: TrackingSource)
}
