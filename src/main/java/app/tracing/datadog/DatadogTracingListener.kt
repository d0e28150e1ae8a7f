/*
 * Turns each TraceRecord into a Datadog span that uses the record's own start and end times rather
 * than the current clock. The error_message and exception_object tags are taken out and logged on
 * the span as an error message and a throwable. The remaining tags are set by value type before
 * the span is finished.
 */
package app.tracing.datadog

import tracing.Core
import tracing.TraceEvent
import tracing.TraceRecord
import com.datadog.android.tracing.AndroidTracer
import io.opentracing.Span
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DatadogTracingListener : Core {

    /**
     * Built when the first event is handled, not when the listener is constructed.
     */
    private val tracer by lazy { AndroidTracer.Builder().build() }

    override val key: String
        get() = "DatadogTracingListener"

    override suspend fun handle(request: TraceEvent) {
        suspendCoroutine<Unit> { continuation ->
            val event = when (request) {
                is TraceRecord -> request
            }
            val name = event.name
            val startTime = event.startMillis
            val endTime = event.endMillis
            // A mutable copy, so removing the special tags below leaves the event's own map
            // untouched.
            val tags = event.tags.toMutableMap()
            val timeUnit = TimeUnit.MILLISECONDS
            // The tracer takes microseconds, so a start of 1500 ms becomes 1500000 µs.
            val span = tracer
                .buildSpan(name)
                .withStartTimestamp(
                    timeUnit.toMicros(startTime)
                ).start()

            // Error details travel as special tags and are reported on the span instead
            val error = tags.remove("error_message") as? String
            if (error != null) {
                AndroidTracer.logErrorMessage(span, error)
            }

            val exception = tags.remove("exception_object") as? Exception
            if (exception != null) {
                AndroidTracer.logThrowable(span, exception)
            }

            applyTags(span, tags)
            span.finish(
                timeUnit.toMicros(endTime)
            )
            continuation.resume(Unit)
        }
    }

    /**
     * Strings, numbers and booleans keep their type; any other value is sent as its toString text,
     * and null as a null string.
     */
    private fun applyTags(span: Span, tags: Map<String, Any?>) {
        tags.forEach { key, value ->
            when (value) {
                is String -> span.setTag(key, value)
                is Number -> span.setTag(key, value)
                is Boolean -> span.setTag(key, value)
                else -> span.setTag(key, value?.toString())
            }
        }
    }

}
