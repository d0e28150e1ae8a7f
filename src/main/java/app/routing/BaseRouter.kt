/*
 * The two abstract lookups decide which listeners and observers an event meets. The four
 * registries they can draw on are filled under this router's lock and read out only as copies.
 * dispatch feeds the event through the chosen observers in order, each one getting the previous
 * one's output. It then picks listeners for the final event and calls them one by one.
 */
package app.routing

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor

/**
 * Routes an event through the observers of its topics, which may change it, then to the listeners
 * of the topics it has afterwards. Failures of one listener don't stop the others.
 */
abstract class BaseRouter<E, T> {
    /**
     * Global entries are kept apart from per-topic ones; a registration with no topics lands here.
     */
    private val globalListeners = mutableListOf<EventProcessor<E>>()
    private val listenersByTopic = mutableMapOf<T, MutableList<EventProcessor<E>>>()
    private val globalObservers = mutableListOf<EventFilter<E>>()
    private val observersByTopic = mutableMapOf<T, MutableList<EventFilter<E>>>()

    /**
     * Each getter copies under the lock, including the list behind every map value. Callers can
     * iterate a snapshot that later registrations don't change.
     */
    fun globalListeners(): List<EventProcessor<E>> = synchronized(this) { globalListeners.toList() }
    fun listenersByTopic(): Map<T, List<EventProcessor<E>>> = synchronized(this) { listenersByTopic.mapValues { it.value.toList() } }
    fun globalObservers(): List<EventFilter<E>> = synchronized(this) { globalObservers.toList() }
    fun observersByTopic(): Map<T, List<EventFilter<E>>> = synchronized(this) { observersByTopic.mapValues { it.value.toList() } }

    abstract fun listenersFor(event: E): List<EventProcessor<E>>
    abstract fun observersFor(event: E): List<EventFilter<E>>

    @Synchronized
    fun addListener(listener: EventProcessor<E>, vararg topics: T) {
        // A listener is added once per topic it names. One listener under topics A and B sits in
        // both lists, and adding it twice to A lists it twice, since duplicates are kept.
        if (topics.isEmpty()) globalListeners.add(listener)
        topics.forEach { listenersByTopic.getOrPut(it) { mutableListOf() }.add(listener) }
    }

    @Synchronized
    fun addObserver(observer: EventFilter<E>, vararg topics: T) {
        if (topics.isEmpty()) globalObservers.add(observer)
        topics.forEach { observersByTopic.getOrPut(it) { mutableListOf() }.add(observer) }
    }

    /**
     * dispatch takes no lock and sees the registries only through the two lookups. With observers
     * X then Y, listeners receive Y.apply(X.apply(event)). A throwing observer ends the dispatch
     * and propagates, while a throwing listener is swallowed by runCatching and the next one still
     * runs.
     */
    suspend fun dispatch(event: E) {
        val observed = observersFor(event).fold(event) { current, observer -> observer.apply(current) }
        listenersFor(observed).forEach { listener ->
            runCatching { listener.process(observed) }
        }
    }
}
