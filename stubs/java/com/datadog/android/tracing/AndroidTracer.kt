// Stand-in for Datadog's Android SDK v1 tracer (com.datadog.android.tracing.AndroidTracer), which
// no registry serves. It is an OpenTracing tracer like the real one; spans are recorded in memory
// by opentracing-mock's MockTracer and kept in sentSpans in place of the upload.
package com.datadog.android.tracing

import io.opentracing.Span
import io.opentracing.mock.MockSpan
import io.opentracing.mock.MockTracer
import java.util.concurrent.CopyOnWriteArrayList

class AndroidTracer private constructor() : MockTracer() {
    class Builder {
        fun build() = AndroidTracer()
    }

    override fun onSpanFinished(mockSpan: MockSpan) {
        sentSpans.add(mockSpan)
    }

    companion object {
        /** Finished spans of every tracer, oldest first. */
        val sentSpans: MutableList<MockSpan> = CopyOnWriteArrayList()

        @JvmStatic
        fun logErrorMessage(span: Span, message: String) {
            span.setTag("error", true)
            span.log(mapOf("event" to "error", "message" to message))
        }

        @JvmStatic
        fun logThrowable(span: Span, throwable: Throwable) {
            span.setTag("error", true)
            span.log(mapOf("event" to "error", "error.object" to throwable, "message" to (throwable.message ?: "")))
        }
    }
}
