/*
 * Holds the single logging sink. Plain logs, exceptions and screen views all go to a publisher
 * once one is set, and until then they wait in a queue in arrival order. Nothing leaves the queue
 * until setPublisher runs, and it drains the queue into the new publisher before any later event
 * is sent. The publishing methods and setPublisher are synchronized on this object, so no event
 * can overtake the queued ones during the flush.
 */
package app.logging2

import app.logging.ExceptionLog
import app.logging.LogDestination
import app.logging.LogLevel2
import app.logging.LogRequest
import app.logging.PublishLogEvent
import app.logging.ScreenView
import app.logging.StandardLog

object Logger2 : LogApi {
    private lateinit var publishLogEvent : PublishLogEvent
    private val isPublisherSet get() = this::publishLogEvent.isInitialized
    // Events logged before a publisher is set are queued here
    private val pendingEvents = mutableListOf<LogRequest>()

    val instance: Logger2
        get() = this

    @Synchronized
    fun publish(log: LogRequest) {
        if(!isPublisherSet) pendingEvents.add(log)
        else publishLogEvent.publish(log)
    }

    internal fun logEvent(
        logLevel: LogLevel2,
        tag: String,
        message: String,
        properties: Map<String, Any?>,
        logTo: List<LogDestination>
    ) = publish(StandardLog(tag, message, properties, logLevel, logTo))

    /**
     * Takes the same lock as publish and repeats its queue-or-send check for exception events.
     */
    @Synchronized
    internal fun logThrowableEvent(tag: String, message: String, attributes: Map<String, Any?>, throwable: Throwable, destinations: List<LogDestination>) {
        val log = ExceptionLog(tag, message, attributes, throwable, destinations)
        if(!isPublisherSet) pendingEvents.add(log)
        else publishLogEvent.publish(log)
    }

    fun logScreen(screenName: String, vararg logTo: LogDestination) = publish(ScreenView(screenName, logTo.toList()))

    // Sets the publisher once and flushes the queued events to it
    @Synchronized
    fun setPublisher(publishLogEvent: PublishLogEvent) {
        // Only the first call installs a publisher, and any later call does nothing.
        if(!isPublisherSet) {
            this.publishLogEvent = publishLogEvent
            val iterator = pendingEvents.iterator()
            while (iterator.hasNext()) {
                publishLogEvent.publish(iterator.next())
                iterator.remove()
            }
        }
    }
}
