/*
 * Contract for the tracking bus: filters and processors register per destination, and dispatch
 * suspends while one event is delivered.
 */
package app.tracking.filter

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor
import events.AppEvent
import events.Destination

/**
 * The tracking event bus: app/events3/EventRouter.
 */
interface EventSource {
    fun addObserver(observer: EventFilter<AppEvent>, vararg topics: Destination)

    fun addListener(listener: EventProcessor<AppEvent>, vararg topics: Destination)

    suspend fun dispatch(event: AppEvent)
}
