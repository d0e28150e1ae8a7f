package app.events3

import app.events.AppEvent
import app.events.EventDispatcher
import app.events.Topic
import app.listeners.EventListener
import app.listeners.EventObserver
import app.routing.BaseRouter

class EventRouter : BaseRouter<AppEvent, Topic>(), EventDispatcher {

    fun topicsFor(event: AppEvent): List<Topic> = event.topics()

    override fun listenersFor(event: AppEvent): List<EventListener<AppEvent>> {
        val topic  = topicsFor(event)
        val topicListeners = topic
            .mapNotNull { listenersByTopic()[it] }
            .flatten()
        // Global listeners come first, then topic listeners in topic order; one on several
        // matching topics appears once per topic, and unregistered topics are skipped.
        return globalListeners() + topicListeners
    }

    override fun observersFor(event: AppEvent): List<EventObserver<AppEvent>> {
        val topic  = topicsFor(event)
        val topicObservers = topic
            .mapNotNull { observersByTopic()[it] }
            .flatten()
        // Same order and duplicate rules as listenersFor.
        return globalObservers() + topicObservers
    }
}
