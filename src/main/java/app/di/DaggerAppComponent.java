/*
 * Wires the app's object graph. A builder collects the module objects, and AppComponentImpl turns
 * them into providers and factory methods. Nested subcomponent classes build per-activity, chat
 * and React Native module objects on top of it. The constructor runs initialize once, and
 * initialize fills every Provider field in dependency order. Values wrapped in DoubleCheck are
 * then shared by the app component and by every subcomponent created from it, while the plain
 * factory methods construct a new object on each call. Platform objects (the application, the two
 * workers, the messaging service and the main activity) receive their dependencies through inject
 * methods that hand each value to an injector helper.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.BaseViewManager;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mirobex.features.ujet.domain.FcmTokenManager;
import com.mirobex.features.ujet.domain.FcmTokenManager_Factory;
import com.mirobex.features.ujet.domain.HandleUJetPushNotification;
import com.mirobex.features.ujet.domain.HandleUJetSignInRequest;
import com.mirobex.features.ujet.domain.InitializeUJet;
import com.mirobex.features.ujet.domain.RunInAppChat;
import com.mirobex.features.ujet.domain.SetUJetFcmToken;
import com.mirobex.features.ujet.domain.SetUJetPropertiesInMemory;
import com.mirobex.reactnative.debug.DebugModule;
import com.mirobex.reactnative.foragecomponents.ForagePanInputTextViewManager;
import com.mirobex.reactnative.foragecomponents.ForagePinInputTextViewManager;
import com.mirobex.shared.resourceprovider.PermissionProvider;
import com.mirobex.shared.resourceprovider.PictureProvider;
import com.main.mirobex.ApplicationInjector;
import com.main.mirobex.MiroBexApplication;
import com.main.mirobex.MainActivity;
import com.main.mirobex.MainApplication;
import com.main.mirobex.MainApplicationInjector;
import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService;
import com.main.mirobex.data.source.schedule.BrazeRegisterGaidWorker;
import com.main.mirobex.tracking.AppStateListener;
import com.main.mirobex.updates.OtaUpdatesScheduler;
import com.main.mirobex.updates.UpdatesWorker;

import java.util.List;

import javax.inject.Provider;

import advertising.AdSupportModule;
import analytics.lifecycle.SessionTracker;
import analytics.lifecycle.SessionTrackerFactory;
import app.activity.MainActivityInjector;
import app.ads.AdvertisingIdSource;
import app.ads.FirebaseMessagingServiceInjector;
import app.apprating.AppRatingModule;
import app.auth.AuthRepository;
import app.auth.AuthRepositoryWriter;
import app.auth.AuthStateObserver;
import app.auth.AuthStateObserverFactory;
import app.auth.AuthTokenReader;
import app.auth.AuthTokenReaderFactory;
import app.auth.GetAuthenticatedState;
import app.auth.GetAuthenticatedStateFactory;
import app.backgroundupdate.UpdateEventFilter;
import app.belvinor.bridge.BelviNorModule;
import consent.ConsentRepository;
import app.di2.ActivityContext;
import app.di2.AnalyticsServiceFactory;
import app.di2.AppModule;
import app.di2.AppStartupInitializer;
import app.di2.ApplicationFactory;
import app.di2.BrazeFactory;
import app.di2.ButtonAttributionModule;
import app.di2.ClientFactory;
import app.di2.ComponentActivityFactory;
import app.di2.ConfigFactory;
import app.di2.ContextFactory;
import app.di2.ContextServiceFactory;
import app.di2.DependencyProviderFactory;
import app.di2.FirebaseAnalyticsFactory;
import app.di2.FirebaseCrashlyticsFactory;
import app.di2.FirebaseMessagingFactory;
import app.di2.FirebaseModule;
import app.di2.FragmentActivityFactory;
import app.di2.LoginNavigationModule;
import app.di2.MainApplicationFactory;
import app.di2.MessagingServiceFactory;
import app.di2.NativeModulesFactory;
import app.di2.PreferencesFactory;
import app.di2.ReactContextFactory;
import app.di2.ReactHostProvider;
import app.di2.SolsaRaModule;
import app.di2.RepositoryFactory;
import app.di2.ReporterFactory;
import app.di2.ServiceBindingFactory;
import app.di2.DefaultStubFactory;
import app.di2.ServiceProviderFactory;
import app.di2.SharedPreferencesFactory;
import app.di2.StartupTasksFactory;
import app.di2.StorageFactory;
import app.di2.ViewManagersFactory;
import app.forage.CapturePayment;
import app.forage.CheckBalance;
import app.forage.TokenizeEbtCard;
import forage.bridge.ForageModuleImpl;
import app.injection.BrazeRegisterGaidWorkerInjector;
import app.injection.ButtonManagerModule_Companion_CreateFactory;
import app.lanvetec.bridge.LanvetecModule;
import app.lifecycle.LifecycleProviderFactory;
import app.lifecycle.PermissionProviderFactory;
import app.lifecycle.PictureProviderFactory;
import app.lifecycle.PictureProviderModule;
import app.logging.LogDispatcher;
import app.logging.LogDispatcherFactory;
import app.logging.LogRepository;
import app.logging.LogcatListener;
import app.logging.PublishLogEvent;
import app.logging.PublishLogEventFactory;
import app.nativebridge.GeneralModule;
import app.payment.PaymentNonceRequester;
import app.payment.auth.AuthClient;
import app.payment.auth.ButtonTokenProvider;
import app.payment.events.PaymentEventFilter;
import app.payments.bridge.PaymentsModule;
import app.solsara.OwnerReactPackage;
import app.solsara.OwnerReactPackageFactory;
import app.solsara.ReactPackageFactory;
import scan.Scanner;
import app.scanner.impl.ScannerImpl;
import app.scheduling.UpdatesFetcher;
import app.scheduling.UpdatesSchedulerFactory;
import app.scheduling.UpdatesSchedulerImpl;
import app.sdk.AuthRepositoryFactory;
import app.sdk.AuthRepositoryWriterFactory;
import app.sdk.ComponentFactory;
import app.startup.ActivityCallbacksInitializer;
import app.startup.AppStateListenerInitializer;
import app.startup.AuthStatusInitializer;
import app.startup.BrazeInitializer;
import app.startup.BrazeUninitializer;
import app.startup.ButtonAppIdInitializer;
import app.startup.ButtonMerchantUninitializer;
import app.startup.FirebaseInitializationState;
import app.startup.FirebaseInitializationStateFactory;
import app.startup.FirebaseInitializer;
import app.startup.FirebaseUninitializer;
import app.startup.MarketingConsentInitializer;
import app.startup.NetworkStateReporter;
import app.startup.OtaUpdatesInitializer;
import app.startup.RxErrorInitializer;
import app.startup.ServiceInitializer;
import app.startup.ShortcutsInitializer;
import app.startup.VersionInfoInitializer;
import app.startup2.AppLoggingInitializer;
import app.startup2.BuildInformationFactory;
import app.startup2.LogRepositoryFactory;
import app.startup2.LoggingConfigProviderFactory;
import app.startup2.SdkInfoProvider;
import app.startup3.CardScanInitializer;
import app.startup3.FlipperInitializer;
import app.startup3.SoLoaderInitializer;
import androidx.work.WorkManager;
import app.tracing.GlobalAttributeDecorator;
import app.tracing.TracingAppInitializer;
import app.tracing.config.TracingConfig;
import app.tracing.config.TracingConfigFactory;
import app.tracing.datadog.DatadogTracingDecorator;
import app.tracing.datadog.DatadogTracingDecoratorFactory;
import app.tracing.datadog.DatadogTracingListener;
import app.tracing.datadog.DatadogTracingListenerFactory;
import app.tracing.publish.TracingBridge;
import app.tracing.publish.TracingBridgeFactory;
import app.tracing.publish.TracingPublisher;
import app.performance.PerformanceTracesMatcher;
import app.tracing2.TracingFactory;
import app.tracing2.TracingHelper;
import app.tracking.GpEventPredicate;
import app.tracking.InitializeAppTracking;
import app.tracking.TrackingAppModule;
import app.tracking.TrackingBuildInfoModule;
import app.tracking.TrackingModule_ProvideEventSourceFactory;
import app.tracking.TrackingScopeModule_ProvideCoroutineScopeFactory;
import app.tracking.filter.EventFilterFactory;
import app.tracking.filter.EventFilterImpl;
import app.tracking.filter.EventFilterModule;
import app.tracking.filter.EventSource;
import zalritec.ButtonManagerDelegate;
import zalritec.ButtonManagerFactory;
import zalritec.ButtonManagerImpl;
import consent.ConsentModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import datadog.logging.BuildInformation;
import datadog.logging.DatadogLogEventListener;
import datadog.logging.DatadogLogEventListenerFactory;
import datadog.logging.LoggingConfigProvider;
import datadog.logging.UserIdEventMapper;
import datadog.logging.UserIdEventMapperFactory;
import ota.OverAirUpdatesModule;
import ota.OverAirUpdatesPreferences;
import reactnative.appupdates.AppUpdatesReactModule;
import reactnative.auth.AuthModuleImpl;
import reactnative.buttonauth.ButtonAuthModule;
import shortcuts.ShortcutsManager;
import tracking.BuildInfoTracker;
import tracking.DatadogTrackingDecorator;
import tracking.DatadogTrackingListener;
import tracking.TrackingDecoratorFactory;
import tracking.TrackingListenerFactory;
import ujet.RunInAppChatInjector;
import ujet.RunInAppChatModule;
import ujet.UJetRegistrar;
import ow.DelayedJobScheduler;
import com.facebook.react.ReactNativeHost;
import workinfo.OtaUpdatesSchedulerFactory;
import workinfo.UpdatesWorkerInjector;

/**
 * Holds only the static entry point and the nested implementation classes; it keeps no state of
 * its own.
 */
public final class DaggerAppComponent {
  /**
   * Each call returns an empty builder and nothing is cached here, so two components built from
   * separate builders share none of their DoubleCheck-cached instances.
   */
  public static AppComponentBuilder newBuilder() {
    return new AppComponentBuilder();
  }

  /**
   * Only appModule and reactHostProvider have setters and are required. The other module fields
   * are public, and build replaces any that are still null with a default-constructed instance.
   */
  public static final class AppComponentBuilder {
    public AppModule appModule;

    /**
     * Assigning one of these optional fields directly before build keeps that instance; build only
     * fills in the ones left null.
     */
    public ButtonAttributionModule buttonAttributionModule;

    public TracingFactory tracingFactory;

    public FirebaseModule firebaseModule;

    public SdkInfoProvider sdkInfoProvider;

    public AppStartupInitializer appStartupInitializer;

    public ReactHostProvider reactHostProvider;

    public LoginNavigationModule loginNavigationModule;

    public TrackingAppModule trackingAppModule;

    public ComponentFactory componentFactory;

    public AppComponentBuilder() {
    }

    /**
     * A null argument fails at once through checkNotNull. Never calling this setter instead makes
     * build fail.
     */
    public AppComponentBuilder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Checks run in a fixed order: appModule is checked first, then five defaults are filled in,
     * then reactHostProvider is checked. Example: a builder with only appModule set gets new
     * ButtonAttributionModule, TracingFactory, FirebaseModule, SdkInfoProvider and
     * AppStartupInitializer assigned, then throws at the reactHostProvider check. The defaults
     * stay assigned on the builder after the throw.
     */
    public AppComponent2 build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (buttonAttributionModule == null) {
        this.buttonAttributionModule = new ButtonAttributionModule();
      }
      if (tracingFactory == null) {
        this.tracingFactory = new TracingFactory();
      }
      if (firebaseModule == null) {
        this.firebaseModule = new FirebaseModule();
      }
      if (sdkInfoProvider == null) {
        this.sdkInfoProvider = new SdkInfoProvider();
      }
      if (appStartupInitializer == null) {
        this.appStartupInitializer = new AppStartupInitializer();
      }
      Preconditions.checkBuilderRequirement(reactHostProvider, ReactHostProvider.class);
      if (loginNavigationModule == null) {
        this.loginNavigationModule = new LoginNavigationModule();
      }
      if (trackingAppModule == null) {
        this.trackingAppModule = new TrackingAppModule();
      }
      if (componentFactory == null) {
        this.componentFactory = new ComponentFactory();
      }
      // Argument order must match the AppComponentImpl constructor. sdkInfoProvider and
      // loginNavigationModule are passed on but are used only inside initialize; the component
      // does not keep them as fields.
      return new AppComponentImpl(appModule, buttonAttributionModule, tracingFactory, firebaseModule, sdkInfoProvider, appStartupInitializer, reactHostProvider, loginNavigationModule, trackingAppModule, componentFactory);
    }

    /**
     * Same null rule as appModule: a null argument throws here, and an unset value makes build
     * throw.
     */
    public AppComponentBuilder reactHostProvider(ReactHostProvider reactHostProvider) {
      this.reactHostProvider = Preconditions.checkNotNull(reactHostProvider);
      return this;
    }
  }

  /**
   * Root component implementation. Module fields serve factory methods that call module provisions
   * directly, and Provider fields serve values that are cached or passed along as providers.
   */
  public static final class AppComponentImpl implements AppComponent2 {
    public final AppStartupInitializer appStartupInitializer;

    public final ComponentFactory componentFactory;

    /**
     * Self reference handed to every subcomponent, which reaches the shared providers only through
     * it.
     */
    public final AppComponentImpl appComponentImpl = this;

    public final AppModule appModule;

    public final FirebaseModule firebaseModule;

    public final ReactHostProvider reactHostProvider;

    public final TrackingAppModule trackingAppModule;

    public final ButtonAttributionModule buttonAttributionModule;

    public final TracingFactory tracingFactory;

    /**
     * Every Provider field stays null until initialize runs at the end of the constructor. The
     * factory methods below read these fields, so they are usable only after construction
     * finishes.
     */
    public Provider<Context> contextProvider;

    public Provider<Application> applicationProvider;

    /**
     * Not wrapped in DoubleCheck, so each get goes back to AuthRepositoryFactory with no caching
     * added here. The session tracker, authenticated-state and auth-state-observer bindings all
     * draw from it.
     */
    public Provider<AuthRepository> authRepositoryProvider;

    public Provider<SessionTracker> sessionTrackerProvider;

    /**
     * One of two separate SharedPreferences bindings, built by different factories. This one backs
     * the Firebase initialization state, the updates scheduler and OverAirUpdatesPreferences.
     */
    public Provider<SharedPreferences> sharedPreferencesProvider;

    public Provider<FirebaseInitializationState> firebaseInitializationStateProvider;

    public Provider<FirebaseMessaging> firebaseMessagingProvider;

    public Provider<FcmTokenManager> fcmTokenManagerProvider;

    public Provider<ReactPackageFactory> reactPackageFactoryProvider;

    public Provider<OwnerReactPackage> ownerReactPackageProvider;

    /**
     * Supplies the ReactNativeHost built from reactHostProvider and the owner package. It is
     * cached, so MainApplication and FlipperInitializer receive the same host.
     */
    public Provider<ReactNativeHost> ujetConfigProvider;

    /**
     * Second SharedPreferences binding, built by SharedPreferencesFactory; in the shown code only
     * VersionInfoInitializer reads it.
     */
    public Provider<SharedPreferences> reactNativePrefsProvider;

    /**
     * Supplies the cached WorkManager used by the OTA scheduler, the DelayedJobScheduler and
     * OtaUpdatesInitializer.
     */
    public Provider<WorkManager> storageProvider;

    public Provider<EventSource> provideEventSourceProvider;

    public Provider<EventFilterImpl> eventFilterProvider;

    public Provider<DatadogTrackingDecorator> datadogTrackingDecoratorProvider;

    public Provider<DatadogTrackingListener> datadogTrackingListenerProvider;

    public Provider<LogRepository> logRepositoryProvider;

    public Provider<LogDispatcher> logDispatcherProvider;

    public Provider<PublishLogEvent> publishLogEventProvider;

    public Provider<LoggingConfigProvider> loggingConfigProviderProvider;

    public Provider<GetAuthenticatedState> getAuthenticatedStateProvider;

    public Provider<AuthTokenReader> authTokenReaderProvider;

    public Provider<UserIdEventMapper> userIdEventMapperProvider;

    public Provider<BuildInformation> buildInformationProvider;

    public Provider<DatadogLogEventListener> datadogLogEventListenerProvider;

    public Provider<TracingConfig> tracingConfigProvider;

    public Provider<TracingBridge> tracingBridgeProvider;

    public Provider<DatadogTracingListener> datadogTracingListenerProvider;

    public Provider<DatadogTracingDecorator> datadogTracingDecoratorProvider;

    public Provider<ButtonManagerImpl> buttonManagerImplProvider;

    public Provider<ConsentRepository> consentRepositoryProvider;

    public Provider<AuthClient> authClientProvider;

    public Provider<AuthStateObserver> authStateObserverProvider;

    public Provider<ShortcutsManager> shortcutsManagerProvider;

    public Provider<OtaUpdatesScheduler> otaUpdatesSchedulerProvider;

    public Provider<UpdatesSchedulerImpl> updatesSchedulerProvider;

    /**
     * Supplies the cached DelayedJobScheduler that MainActivity receives as its button manager.
     */
    public Provider<DelayedJobScheduler> buttonManagerProvider;

    public AppComponentImpl(AppModule appModuleParam,
        ButtonAttributionModule buttonAttributionModuleParam, TracingFactory tracingFactoryParam,
        FirebaseModule firebaseModuleParam, SdkInfoProvider sdkInfoProviderParam,
        AppStartupInitializer appStartupInitializerParam,
        ReactHostProvider reactHostProviderParam,
        LoginNavigationModule loginNavigationModuleParam,
        TrackingAppModule trackingAppModuleParam, ComponentFactory componentFactoryParam) {
      this.appStartupInitializer = appStartupInitializerParam;
      this.componentFactory = componentFactoryParam;
      this.appModule = appModuleParam;
      this.firebaseModule = firebaseModuleParam;
      this.reactHostProvider = reactHostProviderParam;
      this.trackingAppModule = trackingAppModuleParam;
      this.buttonAttributionModule = buttonAttributionModuleParam;
      this.tracingFactory = tracingFactoryParam;
      // Runs last so that every Provider field is set by the time the constructor returns. It
      // takes the parameters directly because two of them are not stored as fields.
      initialize(appModuleParam, buttonAttributionModuleParam, tracingFactoryParam, firebaseModuleParam, sdkInfoProviderParam, appStartupInitializerParam, reactHostProviderParam, loginNavigationModuleParam, trackingAppModuleParam, componentFactoryParam);

    }

    /**
     * Built anew on each call. The four Firebase objects come straight from firebaseModule with no
     * caching here, while the initialization state is the shared cached instance, so every
     * initializer and uninitializer sees one state object.
     */
    public final FirebaseUninitializer firebaseUninitializer() {
      return new FirebaseUninitializer(FirebaseAnalyticsFactory.proxyProvideFirebaseAnalytics(firebaseModule), FirebaseCrashlyticsFactory.proxyProvideCrashlytics(firebaseModule), FirebaseMessagingFactory.proxyProvideFirebaseMessaging(firebaseModule), ReporterFactory.proxyProvideRemoteConfig(firebaseModule), firebaseInitializationStateProvider.get());
    }

    /**
     * A new fetcher over the shared application Context on each call; in the shown code only
     * injectUpdatesWorker uses it.
     */
    public final UpdatesFetcher updatesFetcher() {
      return new UpdatesFetcher(contextProvider.get());
    }

    /**
     * Reads build info from trackingAppModule on every call and wraps it in a new tracker.
     */
    public final BuildInfoTracker buildInfoTracker() {
      return new BuildInfoTracker(TrackingBuildInfoModule.provideBuildInfo(trackingAppModule));
    }

    /**
     * Takes the application from appModule's cached provider. brazeUninitializer instead takes it
     * from reactHostProvider through MainApplicationFactory.
     */
    public final BrazeInitializer brazeInitializer() {
      return new BrazeInitializer(applicationProvider.get());
    }

    /**
     * A new source per call over the shared Context; it feeds BrazeRegisterGaidWorker injection.
     */
    public final AdvertisingIdSource advertisingIdSource() {
      return new AdvertisingIdSource(contextProvider.get());
    }

    /**
     * Calls the factory's static provision directly instead of authRepositoryProvider, so each
     * call returns whatever the factory produces, with no caching in this class.
     */
    public final AuthRepository authRepository() {
      return AuthRepositoryFactory.provideAuthRepository(componentFactory, contextProvider.get());
    }

    /**
     * Writer counterpart built the same way on each call; AuthModuleImpl receives one.
     */
    public final AuthRepositoryWriter authRepositoryWriter() {
      return AuthRepositoryWriterFactory.provideAuthRepositoryWriter(componentFactory, contextProvider.get());
    }

    /**
     * Java evaluates arguments left to right, so the 17 tasks after appStartupInitializer are
     * constructed in exactly this order. The order in which they run is up to StartupTasksFactory
     * and the returned initializer. A FirebaseInitializer is built here and again inside
     * marketingConsentInitializer, giving two instances that share one FirebaseInitializationState
     * and one FcmTokenManager.
     */
    public final MiroBexApplication.ApplicationInitializer startupSequence() {
      return StartupTasksFactory.proxyProvideBuildStartupTasks(appStartupInitializer, authStatusInitializer(), new RxErrorInitializer(), firebaseInitializer(), activityCallbacksInitializer(), appStateListenerInitializer(), new NetworkStateReporter(), flipperInitializer(), soLoaderInitializer(), new CardScanInitializer(), new ServiceInitializer(), versionInfoInitializer(), otaUpdatesInitializer(), initializeAppTracking(), appLoggingInitializer(), tracingAppInitializer(), marketingConsentInitializer(), shortcutsInitializer());
    }

    /**
     * Receives paired on/off helpers for Firebase, Braze and the Button client. Its
     * firebaseInitializer already holds one FirebaseUninitializer, and a second, separate one is
     * passed directly. The Button initializer and uninitializer both wrap the same cached
     * AuthClient.
     */
    public final MarketingConsentInitializer marketingConsentInitializer() {
      return new MarketingConsentInitializer(contextProvider.get(), firebaseInitializer(), firebaseUninitializer(), brazeInitializer(), brazeUninitializer(), consentRepository(), buttonAppIdInitializer(), buttonMerchantUninitializer());
    }

    /**
     * Wraps the cached FcmTokenManager, the same instance FirebaseInitializer and
     * handleUJetPushNotification receive, so token updates and push handling work on one manager.
     */
    public final SetUJetFcmToken setUJetFcmToken() {
      return new SetUJetFcmToken(fcmTokenManagerProvider.get());
    }

    /**
     * New handler per call, backed by the shared FcmTokenManager.
     */
    public final HandleUJetPushNotification handleUJetPushNotification() {
      return new HandleUJetPushNotification(fcmTokenManagerProvider.get());
    }

    /**
     * Sets Braze from appModule and a fresh AdvertisingIdSource, then returns the same instance so
     * calls can chain; the void inject override discards that return.
     */
    @CanIgnoreReturnValue
    public final BrazeRegisterGaidWorker injectBrazeRegisterGaidWorker(
        BrazeRegisterGaidWorker instance) {
      BrazeRegisterGaidWorkerInjector.injectBraze(instance, BrazeFactory.proxyProvideBraze(appModule));
      BrazeRegisterGaidWorkerInjector.injectAdvertisingManager(instance, advertisingIdSource());
      return instance;
    }

    /**
     * The messaging service gets Braze and a SetUJetFcmToken over the shared token manager that
     * FirebaseInitializer also holds.
     */
    @CanIgnoreReturnValue
    public final MiroBexFirebaseMessagingService injectMiroBexFirebaseMessagingService(
        MiroBexFirebaseMessagingService instance) {
      FirebaseMessagingServiceInjector.injectBraze(instance, BrazeFactory.proxyProvideBraze(appModule));
      FirebaseMessagingServiceInjector.injectSetUJetFcmToken(instance, setUJetFcmToken());
      return instance;
    }

    /**
     * Calling startupSequence here constructs the whole chain of startup initializers at injection
     * time, and each call to this method builds a new chain. The UJet sign-in and initialize
     * handlers are plain new objects, while ujetConfig is the cached ReactNativeHost.
     */
    @CanIgnoreReturnValue
    public final MainApplication injectMainApplication(MainApplication instance) {
      ApplicationInjector.injectStartupSequence(instance, startupSequence());
      ApplicationInjector.injectHandleUJetPushNotification(instance, handleUJetPushNotification());
      ApplicationInjector.injectHandleUJetSignInRequest(instance, new HandleUJetSignInRequest());
      ApplicationInjector.injectInitializeUJet(instance, new InitializeUJet());
      MainApplicationInjector.injectUjetConfig(instance, ujetConfigProvider.get());
      return instance;
    }

    /**
     * The worker receives a new UpdatesFetcher on every injection.
     */
    @CanIgnoreReturnValue
    public final UpdatesWorker injectUpdatesWorker(UpdatesWorker instance) {
      UpdatesWorkerInjector.injectUpdatesFetcher(instance, updatesFetcher());
      return instance;
    }

    /**
     * Application comes from reactHostProvider via MainApplicationFactory, not from appModule as
     * in brazeInitializer.
     */
    public final BrazeUninitializer brazeUninitializer() {
      return new BrazeUninitializer(MainApplicationFactory.proxyProvideApplication(reactHostProvider));
    }

    /**
     * Pairs a repository from authRepository() with the cached SessionTracker. The tracker's own
     * repository was obtained separately through authRepositoryProvider when the tracker was first
     * created.
     */
    public final AuthStatusInitializer authStatusInitializer() {
      return new AuthStatusInitializer(authRepository(), sessionTrackerProvider.get());
    }

    // Scoped bindings are wrapped in DoubleCheck so each instance is created only once.
    public final void initialize(final AppModule appModuleParam,
        final ButtonAttributionModule buttonAttributionModuleParam,
        final TracingFactory tracingFactoryParam, final FirebaseModule firebaseModuleParam,
        final SdkInfoProvider sdkInfoProviderParam,
        final AppStartupInitializer appStartupInitializerParam,
        final ReactHostProvider reactHostProviderParam,
        final LoginNavigationModule loginNavigationModuleParam,
        final TrackingAppModule trackingAppModuleParam,
        final ComponentFactory componentFactoryParam) {
      // Context comes first because most later bindings take contextProvider. Each line may only
      // use providers assigned above it; moving one above its dependency would hand a null
      // provider to that factory.
      this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModuleParam));
      // Left uncached on purpose of wiring order only as shown: it must follow contextProvider and
      // precede the session tracker, authenticated-state and observer bindings that take it.
      this.authRepositoryProvider = AuthRepositoryFactory.create(componentFactoryParam, contextProvider);
      this.sessionTrackerProvider = DoubleCheck.provider(SessionTrackerFactory.create(authRepositoryProvider));
      this.sharedPreferencesProvider = DoubleCheck.provider(PreferencesFactory.create(appModuleParam, contextProvider));
      // Cached state backed by the primary SharedPreferences, so preferences must be assigned just
      // before.
      this.firebaseInitializationStateProvider = DoubleCheck.provider(FirebaseInitializationStateFactory.create(sharedPreferencesProvider));
      this.firebaseMessagingProvider = FirebaseMessagingFactory.create(firebaseModuleParam);
      // The messaging provider above is uncached; only the token manager built from it is cached.
      this.fcmTokenManagerProvider = DoubleCheck.provider(FcmTokenManager_Factory.create(firebaseMessagingProvider));
      this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModuleParam));
      this.reactPackageFactoryProvider = AnalyticsServiceFactory.create(reactHostProviderParam);
      this.ownerReactPackageProvider = OwnerReactPackageFactory.create(reactPackageFactoryProvider);
      // Chain runs reactHostProvider, then ReactPackageFactory, then OwnerReactPackage, then
      // ReactNativeHost. Only the last link is wrapped in DoubleCheck.
      this.ujetConfigProvider = DoubleCheck.provider(DependencyProviderFactory.create(reactHostProviderParam, ownerReactPackageProvider));
      this.reactNativePrefsProvider = DoubleCheck.provider(SharedPreferencesFactory.create(appModuleParam, contextProvider));
      this.storageProvider = DoubleCheck.provider(StorageFactory.create(appModuleParam, contextProvider));
      this.provideEventSourceProvider = TrackingModule_ProvideEventSourceFactory.create(trackingAppModuleParam);
      // The event source provider is uncached, while the filter built from it is cached.
      this.eventFilterProvider = DoubleCheck.provider(EventFilterFactory.create(provideEventSourceProvider));
      this.datadogTrackingDecoratorProvider = DoubleCheck.provider(TrackingDecoratorFactory.create());
      this.datadogTrackingListenerProvider = DoubleCheck.provider(TrackingListenerFactory.create());
      this.logRepositoryProvider = LogRepositoryFactory.create(sdkInfoProviderParam);
      this.logDispatcherProvider = DoubleCheck.provider(LogDispatcherFactory.create(logRepositoryProvider));
      // The log repository provider is uncached, and the dispatcher and publisher each take it as
      // their input.
      this.publishLogEventProvider = DoubleCheck.provider(PublishLogEventFactory.create(logRepositoryProvider));
      this.loggingConfigProviderProvider = LoggingConfigProviderFactory.create(sdkInfoProviderParam);
      this.getAuthenticatedStateProvider = GetAuthenticatedStateFactory.create(authRepositoryProvider);
      this.authTokenReaderProvider = AuthTokenReaderFactory.create(getAuthenticatedStateProvider);
      // Mapper input chain: logging config from sdkInfoProvider, plus an auth token reader built
      // on getAuthenticatedState, which in turn reads authRepositoryProvider.
      this.userIdEventMapperProvider = DoubleCheck.provider(UserIdEventMapperFactory.create(loggingConfigProviderProvider, authTokenReaderProvider));
      this.buildInformationProvider = BuildInformationFactory.create(sdkInfoProviderParam);
      this.datadogLogEventListenerProvider = DoubleCheck.provider(DatadogLogEventListenerFactory.create(buildInformationProvider));
      this.tracingConfigProvider = DoubleCheck.provider(TracingConfigFactory.create());
      // The cached TracingConfig is shared by this bridge and by every TracingPublisher from
      // tracingPublisher.
      this.tracingBridgeProvider = DoubleCheck.provider(TracingBridgeFactory.create(tracingConfigProvider));
      this.datadogTracingListenerProvider = DoubleCheck.provider(DatadogTracingListenerFactory.create());
      this.datadogTracingDecoratorProvider = DoubleCheck.provider(DatadogTracingDecoratorFactory.create());
      this.buttonManagerImplProvider = DoubleCheck.provider(ButtonManagerFactory.create(contextProvider));
      this.consentRepositoryProvider = ContextServiceFactory.create(appModuleParam, contextProvider);
      // AuthClient is cached and built from the Button attribution module, the cached
      // ButtonManagerImpl and the uncached consent provider. Every AuthClient consumer in this
      // file receives this one instance.
      this.authClientProvider = DoubleCheck.provider(ServiceBindingFactory.create(buttonAttributionModuleParam, buttonManagerImplProvider, consentRepositoryProvider));
      this.authStateObserverProvider = AuthStateObserverFactory.create(authRepositoryProvider);
      // Cached shortcuts manager fed by the login navigation module, the Context and an uncached
      // auth-state observer.
      this.shortcutsManagerProvider = DoubleCheck.provider(MessagingServiceFactory.create(loginNavigationModuleParam, contextProvider, authStateObserverProvider));
      // Both the OTA scheduler and the updates scheduler are cached. BelviNorModule
      // instances created by any ServiceSubcomponentImpl share this single scheduler.
      this.otaUpdatesSchedulerProvider = DoubleCheck.provider(OtaUpdatesSchedulerFactory.create(storageProvider));
      this.updatesSchedulerProvider = DoubleCheck.provider(UpdatesSchedulerFactory.create(otaUpdatesSchedulerProvider, sharedPreferencesProvider));
      // Shares the cached WorkManager with the OTA scheduler above.
      this.buttonManagerProvider = DoubleCheck.provider(ButtonManagerModule_Companion_CreateFactory.create(storageProvider));
    }

    /**
     * The only consumer of the second SharedPreferences binding, reactNativePrefsProvider.
     */
    public final VersionInfoInitializer versionInfoInitializer() {
      return new VersionInfoInitializer(applicationProvider.get(), reactNativePrefsProvider.get());
    }

    /**
     * Uses ContextServiceFactory, the same factory behind consentRepositoryProvider.
     * consentRepository2 uses ClientFactory instead.
     */
    public final ConsentRepository consentRepository() {
      return ContextServiceFactory.proxyProvideConsentRepository(appModule, contextProvider.get());
    }

    /**
     * Each call wraps a fresh ButtonManagerDelegate around the shared AuthClient and binds it
     * through RepositoryFactory.
     */
    public final ButtonTokenProvider buttonTokenProvider() {
      return RepositoryFactory.proxyBindAttributionTokenProvider(buttonAttributionModule, buttonManagerDelegate());
    }

    /**
     * A new delegate per call, but always over the one cached AuthClient.
     */
    public final ButtonManagerDelegate buttonManagerDelegate() {
      return new ButtonManagerDelegate(authClientProvider.get());
    }

    /**
     * Merchant uninitializer over the shared AuthClient; it is paired with buttonAppIdInitializer
     * in MarketingConsentInitializer.
     */
    public final ButtonMerchantUninitializer buttonMerchantUninitializer() {
      return new ButtonMerchantUninitializer(authClientProvider.get());
    }

    public final ButtonAppIdInitializer buttonAppIdInitializer() {
      return new ButtonAppIdInitializer(authClientProvider.get());
    }

    /**
     * Obtains the event source through a direct provision, separately from the one the cached
     * EventFilterImpl received through provideEventSourceProvider.
     */
    public final EventFilterModule eventFilterModule() {
      return new EventFilterModule(TrackingModule_ProvideEventSourceFactory.provideEventSource(trackingAppModule));
    }

    /**
     * Mixes cached pieces (filter, decorator, listener) with objects built per call: a coroutine
     * scope from trackingAppModule, a new EventFilterModule and BuildInfoTracker, and three new
     * event filters or predicates.
     */
    public final InitializeAppTracking initializeAppTracking() {
      return new InitializeAppTracking(TrackingScopeModule_ProvideCoroutineScopeFactory.provideCoroutineScope(trackingAppModule), eventFilterProvider.get(), eventFilterModule(), buildInfoTracker(), datadogTrackingDecoratorProvider.get(), datadogTrackingListenerProvider.get(), new PaymentEventFilter(), new GpEventPredicate(), new UpdateEventFilter());
    }

    /**
     * New publisher per call over the cached TracingConfig.
     */
    public final TracingPublisher tracingPublisher() {
      return new TracingPublisher(tracingConfigProvider.get());
    }

    /**
     * Built through ClientFactory rather than ContextServiceFactory; in the shown code only
     * ConsentModule uses it.
     */
    public final ConsentRepository consentRepository2() {
      return ClientFactory.proxyProvideConsentStore(appModule, contextProvider.get());
    }

    /**
     * A new wrapper per call over the primary SharedPreferences, the same preferences behind
     * FirebaseInitializationState and the updates scheduler.
     */
    public final OverAirUpdatesPreferences overAirUpdatesPreferences() {
      return new OverAirUpdatesPreferences(sharedPreferencesProvider.get());
    }

    /**
     * Combines fresh OTA preferences with the cached WorkManager.
     */
    public final OtaUpdatesInitializer otaUpdatesInitializer() {
      return new OtaUpdatesInitializer(overAirUpdatesPreferences(), storageProvider.get());
    }

    /**
     * Every listener comes from a cached provider except LogcatListener, which is created new on
     * each call.
     */
    public final AppLoggingInitializer appLoggingInitializer() {
      return new AppLoggingInitializer(logDispatcherProvider.get(), publishLogEventProvider.get(), new LogcatListener(), userIdEventMapperProvider.get(), datadogLogEventListenerProvider.get());
    }

    /**
     * Application comes from reactHostProvider, like brazeUninitializer and flipperInitializer.
     */
    public final SoLoaderInitializer soLoaderInitializer() {
      return new SoLoaderInitializer(MainApplicationFactory.proxyProvideApplication(reactHostProvider));
    }

    /**
     * Each call builds its own FirebaseUninitializer and ConsentRepository, but shares the cached
     * initialization state and FcmTokenManager with every other Firebase helper.
     */
    public final FirebaseInitializer firebaseInitializer() {
      return new FirebaseInitializer(consentRepository(), FirebaseAnalyticsFactory.proxyProvideFirebaseAnalytics(firebaseModule), FirebaseCrashlyticsFactory.proxyProvideCrashlytics(firebaseModule), FirebaseMessagingFactory.proxyProvideFirebaseMessaging(firebaseModule), ReporterFactory.proxyProvideRemoteConfig(firebaseModule), firebaseUninitializer(), firebaseInitializationStateProvider.get(), fcmTokenManagerProvider.get());
    }

    /**
     * A new AppStateListener on every call.
     */
    public final AppStateListenerInitializer appStateListenerInitializer() {
      return new AppStateListenerInitializer(new AppStateListener());
    }

    /**
     * Uses the cached Application from appModule.
     */
    public final ActivityCallbacksInitializer activityCallbacksInitializer() {
      return new ActivityCallbacksInitializer(applicationProvider.get());
    }

    /**
     * Cached bridge, listener and decorator, combined with a new publisher, matcher and attribute
     * decorator per call.
     */
    public final TracingAppInitializer tracingAppInitializer() {
      return new TracingAppInitializer(tracingPublisher(), tracingBridgeProvider.get(), datadogTracingListenerProvider.get(), datadogTracingDecoratorProvider.get(), new PerformanceTracesMatcher(), new GlobalAttributeDecorator());
    }

    /**
     * Receives the application from reactHostProvider and the cached ReactNativeHost, the same
     * host MainApplication is injected with.
     */
    public final FlipperInitializer flipperInitializer() {
      return new FlipperInitializer(MainApplicationFactory.proxyProvideApplication(reactHostProvider), ujetConfigProvider.get());
    }

    /**
     * Wraps the cached ShortcutsManager.
     */
    public final ShortcutsInitializer shortcutsInitializer() {
      return new ShortcutsInitializer(shortcutsManagerProvider.get());
    }

    /**
     * Returns the single cached AuthClient.
     */
    @Override
    public AuthClient authClient() {
      return authClientProvider.get();
    }

    /**
     * Builds a new GetAuthenticatedState around a fresh repository each call instead of going
     * through getAuthenticatedStateProvider.
     */
    @Override
    public GetAuthenticatedState getAuthenticatedState() {
      return new GetAuthenticatedState(authRepository());
    }

    /**
     * A null module throws from checkNotNull. Each call returns a new subcomponent, so any state
     * it holds is per call, while app-level cached values stay shared.
     */
    @Override
    public ReactModulesSubcomponent reactModulesSubcomponent(SolsaRaModule solsaRaModule) {
      Preconditions.checkNotNull(solsaRaModule);
      return new ServiceSubcomponentImpl(appComponentImpl, solsaRaModule);
    }

    /**
     * A new chat subcomponent per call, holding only the parent reference.
     */
    @Override
    public ChatSubcomponent chatSubcomponent() {
      return new ChatSubcomponentImpl(appComponentImpl);
    }

    @Override
    public void inject(BrazeRegisterGaidWorker brazeRegisterGaidWorker) {
      // Delegates to the injecting method and drops its returned instance; the same pattern holds
      // for the other inject overrides.
      injectBrazeRegisterGaidWorker(brazeRegisterGaidWorker);
    }

    @Override
    public void inject(UpdatesWorker updatesWorker) {
      injectUpdatesWorker(updatesWorker);
    }

    @Override
    public void inject(MiroBexFirebaseMessagingService miroBexFirebaseMessagingService) {
      injectMiroBexFirebaseMessagingService(miroBexFirebaseMessagingService);
    }

    @Override
    public void inject(MainApplication mainApplication) {
      injectMainApplication(mainApplication);
    }

    /**
     * A null context throws. Each call returns a new subcomponent, so its DoubleCheck providers
     * cache per subcomponent; two activities get separate permission, picture and nonce providers.
     */
    @Override
    public MainActivitySubcomponent mainActivitySubcomponent(ActivityContext activityContext) {
      Preconditions.checkNotNull(activityContext);
      return new MainActivitySubcomponentImpl(appComponentImpl, activityContext);
    }
  }

  /**
   * Activity-level graph. It reads app-wide singletons through appComponentImpl and caches
   * activity-bound objects for its own lifetime.
   */
  public static final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
    public final LifecycleProviderFactory lifecycleProviderFactory;

    public final AppComponentImpl appComponentImpl;

    public final MainActivitySubcomponentImpl mainActivitySubcomponentImpl = this;

    public Provider<FragmentActivity> fragmentActivityProvider;

    public Provider<PaymentNonceRequester> paymentNonceRequesterProvider;

    public Provider<ComponentActivity> componentActivityProvider;

    public Provider<PermissionProvider> permissionProviderProvider;

    public Provider<PictureProvider> pictureProviderProvider;

    public Provider<List<? extends LifecycleObserver>> provideLifecycleObserversProvider;

    public MainActivitySubcomponentImpl(AppComponentImpl appComponentImpl,
        ActivityContext activityContextParam) {
      this.appComponentImpl = appComponentImpl;
      // Created before initialize because the permission, picture and observer bindings take it.
      this.lifecycleProviderFactory = new LifecycleProviderFactory();
      initialize(activityContextParam);

    }

    /**
     * A new scanner per call, but it receives this subcomponent's cached permission and picture
     * providers, the same instances contained in the lifecycle observer list.
     */
    public final ScannerImpl scannerImpl() {
      return new ScannerImpl(appComponentImpl.contextProvider.get(), permissionProviderProvider.get(), pictureProviderProvider.get());
    }

    /**
     * componentActivityProvider must be set before the permission and picture providers, and the
     * observer list must come last because it takes both.
     */
    public final void initialize(final ActivityContext activityContextParam) {
      this.fragmentActivityProvider = DoubleCheck.provider(FragmentActivityFactory.create(activityContextParam));
      this.paymentNonceRequesterProvider = DoubleCheck.provider(ServiceProviderFactory.create(activityContextParam));
      this.componentActivityProvider = DoubleCheck.provider(ComponentActivityFactory.create(activityContextParam));
      this.permissionProviderProvider = DoubleCheck.provider(PermissionProviderFactory.create(lifecycleProviderFactory, componentActivityProvider));
      this.pictureProviderProvider = DoubleCheck.provider(PictureProviderFactory.create(lifecycleProviderFactory, componentActivityProvider));
      // Cached, so getLifecycleObservers returns the same list object on every call.
      this.provideLifecycleObserversProvider = DoubleCheck.provider(PictureProviderModule.create(lifecycleProviderFactory, permissionProviderProvider, pictureProviderProvider));
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    @Override
    public List<? extends LifecycleObserver> getLifecycleObservers() {
      return provideLifecycleObserversProvider.get();
    }

    @Override
    public Scanner scanner() {
      return scannerImpl();
    }

    /**
     * Cached per subcomponent, so repeated calls within one activity return one requester.
     */
    @Override
    public PaymentNonceRequester paymentNonceRequester() {
      return paymentNonceRequesterProvider.get();
    }

    /**
     * All three values are app-wide singletons, so every MainActivity shares the same scheduler,
     * session tracker and AuthClient.
     */
    @CanIgnoreReturnValue
    public final MainActivity injectMainActivity(MainActivity instance) {
      MainActivityInjector.injectButtonManager(instance, appComponentImpl.buttonManagerProvider.get());
      MainActivityInjector.injectSessionTracker(instance, appComponentImpl.sessionTrackerProvider.get());
      MainActivityInjector.injectAuthClient(instance, appComponentImpl.authClientProvider.get());
      return instance;
    }
  }

  /**
   * Holds only the parent reference and creates a view subcomponent on demand.
   */
  public static final class ChatSubcomponentImpl implements ChatSubcomponent {
    public final AppComponentImpl appComponentImpl;

    public final ChatSubcomponentImpl chatSubcomponentImpl = this;

    public ChatSubcomponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public UJetRegistrar registrar() {
      // Returns a new registrar on every call; nothing is cached at this level.
      return new ChatViewSubcomponentImpl(appComponentImpl, chatSubcomponentImpl);
    }
  }

  /**
   * Registrar that injects the chat runner into RunInAppChatModule instances.
   */
  public static final class ChatViewSubcomponentImpl implements UJetRegistrar {
    public final AppComponentImpl appComponentImpl;

    public final ChatSubcomponentImpl chatSubcomponentImpl;

    public final ChatViewSubcomponentImpl chatViewSubcomponentImpl = this;

    public ChatViewSubcomponentImpl(AppComponentImpl appComponentImpl,
        ChatSubcomponentImpl chatSubcomponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.chatSubcomponentImpl = chatSubcomponentImpl;

    }

    /**
     * Builds a new RunInAppChat over a new SetUJetPropertiesInMemory each call, so no instance is
     * shared between registrations.
     */
    public final RunInAppChat runInAppChat() {
      return new RunInAppChat(new SetUJetPropertiesInMemory());
    }

    @CanIgnoreReturnValue
    public final RunInAppChatModule injectRunInAppChatModule(RunInAppChatModule instance) {
      // Returns the same instance; register ignores the return value.
      RunInAppChatInjector.injectRunInAppChat(instance, runInAppChat());
      return instance;
    }

    @Override
    public void register(RunInAppChatModule runInAppChatModule) {
      injectRunInAppChatModule(runInAppChatModule);
    }
  }

  /**
   * Builds React Native modules around the react context held by solsaRaModule, drawing shared
   * services from the app component.
   */
  public static final class ServiceSubcomponentImpl implements ReactModulesSubcomponent {
    public final AppComponentImpl appComponentImpl;

    public final SolsaRaModule solsaRaModule;

    public final ServiceSubcomponentImpl serviceSubcomponentImpl = this;

    public ServiceSubcomponentImpl(AppComponentImpl appComponentImpl,
        SolsaRaModule solsaRaModuleParam) {
      this.appComponentImpl = appComponentImpl;
      this.solsaRaModule = solsaRaModuleParam;

    }

    /**
     * Each call also gets a new AuthRepositoryWriter from the app component.
     */
    public final AuthModuleImpl authModuleImpl() {
      // ReactContextFactory.create is called separately for every module. Each module receives the
      // context held by this subcomponent's SolsaRaModule.
      return new AuthModuleImpl(ReactContextFactory.proxyProvideReactContext(solsaRaModule), appComponentImpl.authRepositoryWriter());
    }

    public final DebugModule debugModule() {
      return new DebugModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    /**
     * Takes its repository from consentRepository2, the ClientFactory binding, not the one
     * FirebaseInitializer uses.
     */
    public final ConsentModule consentModule() {
      return new ConsentModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule), appComponentImpl.consentRepository2());
    }

    /**
     * Preferences wrap the same primary SharedPreferences that OtaUpdatesInitializer reads.
     */
    public final OverAirUpdatesModule overAirUpdatesModule() {
      return new OverAirUpdatesModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule), appComponentImpl.overAirUpdatesPreferences());
    }

    public final AppRatingModule appRatingModule() {
      return new AppRatingModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    public final AdSupportModule adSupportModule() {
      return new AdSupportModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    /**
     * Parameter order differs from the other modules: default settings from ConfigFactory come
     * first, the react context second.
     */
    public final LanvetecModule lanvetecModule() {
      return new LanvetecModule(ConfigFactory.proxyProvideDefaultSettings(appComponentImpl.appModule), ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    public final ButtonAuthModule buttonAuthModule() {
      // Receives a new token provider per call, backed by the shared AuthClient.
      return new ButtonAuthModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule), appComponentImpl.buttonTokenProvider());
    }

    /**
     * The first call to this method, if no earlier code asked for the scheduler, is what makes
     * DoubleCheck create it.
     */
    public final BelviNorModule belviNorModule() {
      return new BelviNorModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule), appComponentImpl.updatesSchedulerProvider.get());
    }

    public final GeneralModule generalModule() {
      return new GeneralModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    public final PaymentsModule paymentsModule() {
      // The default stub comes from DefaultStubFactory through appModule on each call.
      return new PaymentsModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule), DefaultStubFactory.proxyProvideDefaultStub(appComponentImpl.appModule));
    }

    public final CheckBalance checkBalance() {
      // Each of the three Forage operations gets its own TracingHelper from the shared
      // tracingFactory.
      return new CheckBalance(TracingHelper.create(appComponentImpl.tracingFactory));
    }

    public final CapturePayment capturePayment() {
      return new CapturePayment(TracingHelper.create(appComponentImpl.tracingFactory));
    }

    public final TokenizeEbtCard tokenizeEbtCard() {
      return new TokenizeEbtCard(TracingHelper.create(appComponentImpl.tracingFactory));
    }

    public final ForageModuleImpl forageModule() {
      // Arguments are evaluated left to right, so one forageModule call creates CapturePayment,
      // CheckBalance and TokenizeEbtCard in that order, with three separate TracingHelpers.
      return new ForageModuleImpl(ReactContextFactory.proxyProvideReactContext(solsaRaModule), capturePayment(), checkBalance(), tokenizeEbtCard());
    }

    public final AppUpdatesReactModule appUpdatesReactModule() {
      return new AppUpdatesReactModule(ReactContextFactory.proxyProvideReactContext(solsaRaModule));
    }

    @Override
    public List<NativeModule> nativeModules() {
      // Builds 13 new module objects on every call and passes them in this order. Two calls yield
      // distinct modules, while app-level cached services such as the updates scheduler are
      // shared.
      return NativeModulesFactory.proxyProvideNativeModules(solsaRaModule, paymentsModule(), authModuleImpl(), debugModule(), consentModule(), overAirUpdatesModule(), appRatingModule(), adSupportModule(), lanvetecModule(), buttonAuthModule(), belviNorModule(), generalModule(), forageModule(), appUpdatesReactModule());
    }

    @Override
    public List<BaseViewManager<?, ?>> viewManagers() {
      // Both Forage input view managers are created new on every call.
      return ViewManagersFactory.proxyProvideViewManagers(solsaRaModule, new ForagePinInputTextViewManager(), new ForagePanInputTextViewManager());
    }
  }
}
