/*
 * Holds started traces in memory by key. When a trace is finished, it becomes a TraceRecord that
 * goes to the registered publisher, or waits in a queue until a publisher is registered.
 * startTrace and finishTrace are paired by key, and traceCoroutine does that pairing around a
 * suspend block. activeTraces guards open traces, and pendingTraces guards the queue and the
 * publisher hand-off.
 */
package app.tracing3

import app.logging2.Logger2
import app.tracing.publish.TracingPublisher
import tracing.TraceEvent
import tracing.TraceRecord
import tracing.TracingTarget

object GlobalTracer: Tracer {
    private lateinit var publisher: TracingPublisher
    private val pendingTraces = ArrayList<TraceEvent>()
    /**
     * Insertion-ordered map that holds at most one open trace per key.
     */
    private val activeTraces = LinkedHashMap<String, TracingData>()

    val instance: GlobalTracer
        get() = this

    private fun isPublisherReady() : Boolean {
        return ::publisher.isInitialized
    }

    fun startTrace(
        key: String,
        startTime: Long,
        properties: Map<String, Any?>,
        vararg sendTo: TracingTarget) {
        // A second start for an open key is dropped, so the first start time and properties are
        // kept.
        synchronized(activeTraces) {
            if(activeTraces.containsKey(key)) {
                Logger2.instance.logWarnNoProperties("GpTracer", "Tried to add existing trace $key")
                return
            }

            val event = TracingData(
                key,
                startTime,
                properties,
                sendTo.toList()
            )

            Logger2.instance.info("GpTracer", "Start trace ${event.key}", event.properties)

            // Add trace
            activeTraces[key] = event
        }
    }

    fun finishTrace(
        key: String,
        finishTime: Long,
        properties: Map<String, Any?>,
        vararg sendTo: TracingTarget
    ) {
        // Try remove trace
        val event = synchronized(activeTraces) {
            activeTraces.remove(key)
        }

        if(event == null) {
            Logger2.instance.logWarnNoProperties("GpTracer", "Tried to finish non existing trace $key")
            return
        }

        // Create trace record
        var result = TraceRecord(
            event.key,
            event.startTime,
            finishTime,
            event.properties + properties,
            (event.sendTo + sendTo).distinct()
        )

        Logger2.instance.info("GpTracer", "Send trace ${result.name}", result.tags)

        // Using the same lock as registerPublisher means each record is either queued before the
        // drain or published directly.
        synchronized(pendingTraces) {
            if(!isPublisherReady()) {
                pendingTraces.add(result)
            } else {
                publisher.publish(result)
            }
        }
    }

    fun registerPublisher(publishTracingRequest: TracingPublisher) {
        Logger2.instance.logInfoNoProperties("GpTracer", "setGlobalTracer")
        synchronized(pendingTraces) {
            // Only the first registration takes effect. Queued records are published in finish
            // order, each removed as it goes.
            if(!isPublisherReady()) {
                Logger2.instance.logInfoNoProperties("GpTracer", "initialize global tracker")
                publisher = publishTracingRequest

                // Write all pending traces
                val iterator = pendingTraces.iterator()
                while (iterator.hasNext()) {
                    publishTracingRequest.publish(iterator.next())
                    iterator.remove()
                }
            }
        }
    }

    override suspend fun <T> traceCoroutine(
        traceName: String,
        properties: Map<String, Any?>,
        vararg scenarios: TracingTarget,
        block: suspend (MutableMap<String, Any?>) -> T
    ): T {
        val key = traceName
        val sendTo = scenarios
        startTrace(key, System.currentTimeMillis(), properties, *sendTo)

        val eventProperties = mutableMapOf<String, Any?>()
        try {
            return block(eventProperties)
        } finally {
            finishTrace(key, System.currentTimeMillis(), eventProperties,
                *sendTo
            )
        }
    }

}
