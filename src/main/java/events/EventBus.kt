package events

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor

/**
 * Maps each event before any listener sees it.
 */
interface EventMapper<E> : EventFilter<E> {
    suspend fun mapEvent(event: E): E

    override suspend fun apply(event: E): E = mapEvent(event)
}

/**
 * Receives the events routed to the destinations it is registered for, while it is enabled.
 */
interface EventListener<E> : EventProcessor<E> {
    val key: String

    suspend fun isEnabled(): Boolean = true

    suspend fun onEvent(request: E)

    override suspend fun process(event: E) {
        if (isEnabled()) onEvent(event)
    }
}

interface EventRepository<E, D> {
    /**
     * A filter registered without destinations applies to every event.
     */
    fun addFilter(filter: EventFilter<E>, vararg destinations: D)

    /**
     * A processor registered without destinations receives every event.
     */
    fun addProcessor(processor: EventProcessor<E>, vararg destinations: D)

    suspend fun publish(event: E)
}

interface Core<E, D> {
    val repository: EventRepository<E, D>

    fun subscribe(mapper: EventMapper<E>) = repository.addFilter(mapper)

    fun emitRaw(listener: EventListener<E>, vararg destinations: D) = repository.addProcessor(listener, *destinations)
}
