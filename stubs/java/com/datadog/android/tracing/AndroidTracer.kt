// Stand-in for Datadog's Android SDK v1 tracer (com.datadog.android.tracing.AndroidTracer), which
// no registry serves. It is an OpenTracing tracer like the real one; spans are recorded in memory
// by opentracing-mock's MockTracer (finishedSpans()).
package com.datadog.android.tracing

import io.opentracing.Span
import io.opentracing.mock.MockTracer

class AndroidTracer private constructor() : MockTracer() {
    class Builder {
        fun build() = AndroidTracer()
    }

    companion object {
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
