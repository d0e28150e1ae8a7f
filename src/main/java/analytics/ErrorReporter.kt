package analytics

import events.AppDataEvent

/**
 * Static entry for reporting analytics events. Events reported before a publisher is set are
 * queued and published, in order, when it is set.
 */
object ErrorReporter {
    private var publisher: TrackingRequestPublisher? = null
    private val pendingEvents = mutableListOf<AnalyticsEvent>()

    val instance: ErrorReporter
        get() = this

    @Synchronized
    fun setPublisher(publisher: TrackingRequestPublisher) {
        if (this.publisher != null) return
        this.publisher = publisher
        pendingEvents.forEach { publisher.publish(AppDataEvent(it)) }
        pendingEvents.clear()
    }

    @Synchronized
    fun report(event: AnalyticsEvent) {
        publisher?.publish(AppDataEvent(event)) ?: pendingEvents.add(event)
    }

    fun track(event: AnalyticsEvent) = report(event)
}

object AnalyticsTracker {
    fun track(event: AnalyticsEvent) = ErrorReporter.track(event)
}

fun report(event: AnalyticsEvent) = ErrorReporter.report(event)
