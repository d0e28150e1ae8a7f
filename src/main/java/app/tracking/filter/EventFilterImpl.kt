/*
 * Adapts tracking registrations onto an EventSource: decorators become observers added with no
 * topics, and listeners are added under the sources given.
 */
package app.tracking.filter

import analytics.TrackingInitializer
import analytics.TrackingSource
import events.AppEvent
import events.EventDecorator
import listeners.TrackingListener

/**
 * Registers decorators on every tracked event and listeners on their destinations.
 */
class EventFilterImpl(private val eventSource: EventSource) : TrackingInitializer {
    override fun addDecorator(decorator: EventDecorator) =
        eventSource.addObserver({ decorator.decorate(it) })

    /**
     * isEnabled is checked for each event, so a listener that is turned off later gets no events
     * without being removed.
     */
    override fun addListener(listener: TrackingListener<AppEvent>, vararg sources: TrackingSource) =
        eventSource.addListener({ if (listener.isEnabled()) listener.trackEvent(it) }, *sources)
}
