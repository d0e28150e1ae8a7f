/*
 * Implements TracingInitializer by writing into one TracingConfig. A listener becomes a processor
 * under the targets given, and a decorator becomes a filter added with no targets. The factory
 * wraps the config its provider returns, so that config receives the registrations.
 */
package app.tracing.publish

import app.tracing.config.TracingConfig
import app.tracing.core.TracingInitializer
import dagger.internal.Factory
import decorator.Decorator
import javax.inject.Provider
import tracing.Core
import tracing.TraceEvent
import tracing.TracingTarget

class TracingBridge(private val config: TracingConfig) : TracingInitializer {
    /**
     * The vararg targets are spread unchanged into addProcessor.
     */
    override fun registerListener(listener: Core, vararg targets: TracingTarget) =
        config.addProcessor({ listener.handle(it) }, *targets)

    override fun addDecorator(decorator: Decorator<TraceEvent>) =
        config.addFilter({ decorator.decorate(it) })
}

class TracingBridgeFactory(private val configProvider: Provider<TracingConfig>) : Factory<TracingBridge> {
    override fun get(): TracingBridge = TracingBridge(configProvider.get())

    companion object {
        @JvmStatic
        fun create(configProvider: Provider<TracingConfig>) = TracingBridgeFactory(configProvider)
    }
}
