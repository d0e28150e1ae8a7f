/*
 * Routes events to Datadog. An event already routed there passes through unchanged; otherwise a
 * matching registered filter adds the destination, and unmatched events return as is.
 */
package tracking

import events.AppEvent
import events.Destination
import events.EventDecorator
import events.EventFilter
import events.addDestination

class DatadogTrackingDecorator : EventDecorator {

    /**
     * Filters are checked in the order addMatcher added them.
     */
    private val matchers: MutableList<EventFilter> = mutableListOf()

    override suspend fun decorate(event: AppEvent): AppEvent {
        if (event.destinations().contains(Destination.DATADOG)) {
            return event
        }
        matchers.forEach { matcher ->
            if (matcher.matches(event)) {
                // Returns on the first match, so later matchers are not consulted.
                return event.addDestination(Destination.DATADOG)
            }
        }
        return event
    }

    fun addMatcher(matcher: EventFilter) {
        matchers.add(matcher)
    }

}
