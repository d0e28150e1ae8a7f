/*
 * Dagger providers over a TrackingAppModule: the Datadog config, the tracking event source and a
 * coroutine scope each come straight from one module method. Each factory's get() calls its static
 * provide method, so both routes give the same result.
 */
package app.tracking

import app.tracking.filter.EventSource
import dagger.internal.Factory
import datadog.DatadogConfig
import kotlinx.coroutines.CoroutineScope

object TrackingBuildInfoModule {
    @JvmStatic
    fun provideBuildInfo(module: TrackingAppModule): DatadogConfig = module.datadog()
}

class TrackingModule_ProvideEventSourceFactory(private val module: TrackingAppModule) : Factory<EventSource> {
    /**
     * The module's trackingListener() is called again on every get().
     */
    override fun get() = provideEventSource(module)

    companion object {
        @JvmStatic
        fun create(module: TrackingAppModule) = TrackingModule_ProvideEventSourceFactory(module)

        @JvmStatic
        fun provideEventSource(module: TrackingAppModule): EventSource = module.trackingListener()
    }
}

class TrackingScopeModule_ProvideCoroutineScopeFactory(private val module: TrackingAppModule) : Factory<CoroutineScope> {
    /**
     * module.scope() is called on every get(); no scope is kept here.
     */
    override fun get() = provideCoroutineScope(module)

    companion object {
        @JvmStatic
        fun create(module: TrackingAppModule) = TrackingScopeModule_ProvideCoroutineScopeFactory(module)

        @JvmStatic
        fun provideCoroutineScope(module: TrackingAppModule): CoroutineScope = module.scope()
    }
}
