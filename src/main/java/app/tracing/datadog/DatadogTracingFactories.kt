/*
 * Two Dagger factories with no inputs; each get() constructs a new DatadogTracingListener or a new
 * DatadogTracingDecorator, and nothing is kept between calls.
 */
package app.tracing.datadog

import dagger.internal.Factory

class DatadogTracingListenerFactory : Factory<DatadogTracingListener> {
    override fun get() = DatadogTracingListener()

    companion object {
        @JvmStatic
        fun create() = DatadogTracingListenerFactory()
    }
}

class DatadogTracingDecoratorFactory : Factory<DatadogTracingDecorator> {
    override fun get() = DatadogTracingDecorator()

    companion object {
        @JvmStatic
        fun create() = DatadogTracingDecoratorFactory()
    }
}
