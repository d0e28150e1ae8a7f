/*
 * Routes an AppEvent to its handlers. The global listeners or observers come first, followed by
 * those registered under each of the event's destination topics.
 */
package app.events3

import app.eventhandlers.EventFilter as EventObserver
import app.eventhandlers.EventProcessor as EventListener
import app.tracking.filter.EventSource as EventDispatcher
import events.AppEvent
import events.Destination as Topic
import app.routing.BaseRouter

class EventRouter : BaseRouter<AppEvent, Topic>(), EventDispatcher {

    fun topicsFor(event: AppEvent): List<Topic> = event.destinations()

    /**
     * Topics with no entry are skipped. A listener registered both globally and under a topic
     * appears twice.
     */
    override fun listenersFor(event: AppEvent): List<EventListener<AppEvent>> {
        val topic  = topicsFor(event)
        val topicListeners = topic
            .mapNotNull { listenersByTopic()[it] }
            .flatten()
        return globalListeners() + topicListeners
    }

    override fun observersFor(event: AppEvent): List<EventObserver<AppEvent>> {
        val topic  = topicsFor(event)
        val topicObservers = topic
            .mapNotNull { observersByTopic()[it] }
            .flatten()
        return globalObservers() + topicObservers
    }
}
