/*
 * Stores filters and processors, each global or tied to destinations, and leaves the choice for an
 * event to the subclass's getFilters and getProcessors. publish folds the event through the chosen
 * filters in order, then hands the result to each chosen processor, discarding each processor's
 * failure. Registration is synchronized on the router, and the getters copy under that lock.
 */
package app.eventrouting

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor
import events.EventRepository

/**
 * Routes an event through the filters of its destinations, then hands the result to the
 * processors of the destinations it has after filtering. Failures of one processor don't stop the
 * others.
 */
abstract class BaseEventRouter<E, D> : EventRepository<E, D> {
    private val globalFilters = mutableListOf<EventFilter<E>>()
    private val filtersByTopic = mutableMapOf<D, MutableList<EventFilter<E>>>()
    private val globalProcessors = mutableListOf<EventProcessor<E>>()
    private val processorsByTopic = mutableMapOf<D, MutableList<EventProcessor<E>>>()

    fun getGlobalFilters(): List<EventFilter<E>> = synchronized(this) { globalFilters.toList() }
    fun getFiltersByTopic(): Map<D, List<EventFilter<E>>> = synchronized(this) { filtersByTopic.mapValues { it.value.toList() } }
    fun getGlobalProcessors(): List<EventProcessor<E>> = synchronized(this) { globalProcessors.toList() }
    fun getProcessorsByTopic(): Map<D, List<EventProcessor<E>>> = synchronized(this) { processorsByTopic.mapValues { it.value.toList() } }

    abstract fun getFilters(event: E): List<EventFilter<E>>
    abstract fun getProcessors(event: E): List<EventProcessor<E>>

    @Synchronized
    override fun addFilter(filter: EventFilter<E>, vararg destinations: D) {
        // With no destinations the filter is global; otherwise it is added once per destination,
        // so a destination listed twice gets it twice.
        if (destinations.isEmpty()) globalFilters.add(filter)
        destinations.forEach { filtersByTopic.getOrPut(it) { mutableListOf() }.add(filter) }
    }

    @Synchronized
    override fun addProcessor(processor: EventProcessor<E>, vararg destinations: D) {
        if (destinations.isEmpty()) globalProcessors.add(processor)
        destinations.forEach { processorsByTopic.getOrPut(it) { mutableListOf() }.add(processor) }
    }

    override suspend fun publish(event: E) {
        // fold starts from the original event, so with no filters mapped is the event itself; a
        // filter that throws stops publish before any processor runs.
        val mapped = getFilters(event).fold(event) { current, filter -> filter.apply(current) }
        getProcessors(mapped).forEach { processor ->
            runCatching { processor.process(mapped) }
        }
    }
}
