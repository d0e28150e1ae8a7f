/*
 * Builds the logging and tracking pipelines that the startup tasks create, once per test process.
 * A synchronized flag makes later calls from other tests return early. On the logging side, the
 * repository feeds a dispatcher, and Logger2 publishes into that repository. The dispatcher runs a
 * user-id mapper and sends entries to logcat and to Datadog. On the tracking side, one event
 * source backs both the event filter and the ErrorReporter publisher. The filter runs a
 * platform-version decorator and a Datadog routing decorator, then hands matched events to the
 * Datadog listener.
 */
package app.startup2

import android.app.Application
import android.content.Context
import analytics.ErrorReporter
import app.auth.AuthTokenReader
import app.auth.GetAuthenticatedState
import app.auth2.AuthStore
import app.logging.LogDestination
import app.logging.LogDispatcherFactory
import app.logging.LogcatListener
import app.logging.PublishLogEventFactory
import app.logging2.Logger2
import app.tracking.GpEventPredicate
import app.tracking.PlatformVersionProvider
import app.tracking.TrackingAppModule
import app.tracking.TrackingModule_ProvideEventSourceFactory
import app.tracking.filter.EventFilterFactory
import app.tracking.filter.EventFilterModule
import com.datadog.android.Datadog
import datadog.logging.DatadogLogEventListenerFactory
import datadog.logging.UserIdEventMapperFactory
import events.Destination
import kotlinx.coroutines.runBlocking
import tracking.TrackingDecoratorFactory
import tracking.TrackingListenerFactory
import javax.inject.Provider

/**
 * The logging and tracking chains as the startup tasks set them up with the component's
 * factories, once per test process like once per app process; a signed-in user and Datadog
 * initialized by the JS side.
 */
object StartupChains {
    private var installed = false

    @Synchronized
    fun install(app: Application) {
        // Without this flag a second call would add the listeners and decorators again on top of
        // the first set.
        if (installed) return
        installed = true
        Datadog.initialize(app)
        val store = AuthStore(app.getSharedPreferences("startup-chains", Context.MODE_PRIVATE))
        // The saved session gives the user-id mapper's AuthTokenReader a signed-in user.
        // saveSession suspends, so runBlocking waits for it to finish.
        runBlocking { store.saveSession("token-7", "user-7") }

        val sdk = SdkInfoProvider()
        val repository = LogRepositoryFactory.create(sdk)
        val dispatcher = LogDispatcherFactory.create(repository).get()
        val datadogLogs = DatadogLogEventListenerFactory.create(BuildInformationFactory.create(sdk)).get()
        // The Datadog listener's logger is set up before the listener is attached to the
        // dispatcher below.
        datadogLogs.initLogger()
        Logger2.setPublisher(PublishLogEventFactory.create(repository).get())
        dispatcher.subscribe(
            UserIdEventMapperFactory.create(
                LoggingConfigProviderFactory.create(sdk),
                Provider { AuthTokenReader(GetAuthenticatedState(store)) },
            ).get(),
        )
        dispatcher.emitRaw(LogcatListener())
        // Only the Datadog listener is tagged with the DATADOG destination; the logcat listener
        // gets no destination argument.
        dispatcher.emitRaw(datadogLogs, LogDestination.DATADOG)

        val source = TrackingModule_ProvideEventSourceFactory.create(TrackingAppModule())
        val tracking = EventFilterFactory.create(source).get()
        val datadogTracking = TrackingDecoratorFactory.create().get()
        // ErrorReporter publishes through a module over the same event source that the tracking
        // filter was built from, so reported events pass through the decorators added below.
        ErrorReporter.setPublisher(EventFilterModule(source.get()))
        tracking.addDecorator(PlatformVersionProvider())
        tracking.addDecorator(datadogTracking)
        // This predicate decides which events the decorator routes to Datadog. AppTrackingTest
        // shows that "gp_"-prefixed names match and "GP_upper" does not.
        datadogTracking.addMatcher(GpEventPredicate())
        tracking.addListener(TrackingListenerFactory.create().get(), Destination.DATADOG)
    }
}
