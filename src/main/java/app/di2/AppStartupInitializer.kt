/*
 * Builds the application's startup sequence by registering each injected initializer into one
 * InitializerChain, which is returned as the MiroBexApplication.ApplicationInitializer. Dagger
 * supplies every initializer, and the chain records them in the order of the calls inside the
 * apply block, so the placement of each call decides its position in the chain.
 */
package app.di2

import com.main.mirobex.MiroBexApplication
import dagger.Module
import dagger.Provides
import dagger.Reusable
import app.startup2.AppLoggingInitializer
import app.startup3.CardScanInitializer
import app.startup3.FlipperInitializer
import app.startup3.SoLoaderInitializer
import app.startup.ActivityCallbacksInitializer
import app.startup.AppStateListenerInitializer
import app.startup.AuthStatusInitializer
import app.startup.FirebaseInitializer
import app.startup.InitializerChain
import app.startup.MarketingConsentInitializer
import app.startup.NetworkStateReporter
import app.startup.OtaUpdatesInitializer
import app.startup.RxErrorInitializer
import app.startup.ServiceInitializer
import app.startup.ShortcutsInitializer
import app.startup.VersionInfoInitializer
import app.tracing.TracingAppInitializer
import app.tracking.InitializeAppTracking

@Module
class AppStartupInitializer {

    /**
     * Reusable lets Dagger hand back a cached chain instead of rebuilding it, but it does not
     * guarantee a single instance across the component.
     */
    @Reusable
    @Provides
    fun buildStartupTasks(
        listenForAuthStatusChanges: AuthStatusInitializer,
        errorHandlerInitialization: RxErrorInitializer,
        firebaseInitializer: FirebaseInitializer,
        activityLifecycleManagerInitializer: ActivityCallbacksInitializer,
        applicationLifecycleObserversInitializer: AppStateListenerInitializer,
        connectivityObserverInitializer: NetworkStateReporter,
        flipperInitializer: FlipperInitializer,
        soLoaderInitializer: SoLoaderInitializer,
        cardScanInitializer: CardScanInitializer,
        facebookInitializer: ServiceInitializer,
        reactNativeSharedPrefsInitializer: VersionInfoInitializer,
        otaUpdatesControllerInitializer: OtaUpdatesInitializer,
        initializeAppTracking: InitializeAppTracking,
        initializeAppLogging: AppLoggingInitializer,
        initializeAppTracer: TracingAppInitializer,
        listenForMarketingConsentChanges: MarketingConsentInitializer,
        shortcutsInitializer: ShortcutsInitializer
    ): MiroBexApplication.ApplicationInitializer =
        InitializerChain().apply {
            // Logging, tracking and tracing are registered ahead of every other initializer, so
            // any work they set up is in place before Firebase and the rest of the chain.
            addInitializer(initializeAppLogging)
            addInitializer(initializeAppTracking)
            addInitializer(initializeAppTracer)
            // Firebase is the only entry registered with addConfiguration rather than
            // addInitializer, and it sits between the observability setup above and the remaining
            // initializers below.
            addConfiguration(firebaseInitializer)

            // The remaining initializers follow in this exact sequence. Adding a new one means
            // choosing its slot here, because its position in the chain follows from where its
            // call is placed.
            addInitializer(reactNativeSharedPrefsInitializer)
            addInitializer(listenForAuthStatusChanges)
            addInitializer(errorHandlerInitialization)
            addInitializer(activityLifecycleManagerInitializer)
            addInitializer(applicationLifecycleObserversInitializer)
            addInitializer(connectivityObserverInitializer)
            addInitializer(facebookInitializer)
            addInitializer(flipperInitializer)
            addInitializer(soLoaderInitializer)
            addInitializer(cardScanInitializer)
            addInitializer(listenForMarketingConsentChanges)
            addInitializer(otaUpdatesControllerInitializer)
            addInitializer(shortcutsInitializer)
        }
}
