/*
 * Routes log requests, using each request's logTo destinations as topics. The filters and
 * processors applied are the global ones first, then those registered under each listed
 * destination.
 */
package app.events2

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor
import app.eventrouting.BaseEventRouter
import app.logging.LogDestination
import app.logging.LogRepository
import app.logging.LogRequest

class EventRouter : BaseEventRouter<LogRequest, LogDestination>(), LogRepository {

    fun getTopics(event: LogRequest): List<LogDestination> = event.logTo

    override fun getFilters(event: LogRequest): List<EventFilter<LogRequest>> {
        // Destinations with no registered filters are skipped, and a destination listed twice adds
        // its filters twice.
        val destinationFilters = getTopics(event).mapNotNull { topic ->
            getFiltersByTopic()[topic]
        }.flatten()

        return getGlobalFilters() + destinationFilters
    }

    override fun getProcessors(event: LogRequest): List<EventProcessor<LogRequest>> {
        val destinationProcessors = getTopics(event).mapNotNull { topic ->
            getProcessorsByTopic()[topic]
        }.flatten()

        return getGlobalProcessors() + destinationProcessors
    }
}
