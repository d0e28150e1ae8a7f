/*
 * Assembles the application's startup initializer from seventeen task objects. Each task type has
 * its own provider. On every get() all seventeen are resolved and passed by position into
 * AppStartupInitializer.buildStartupTasks, whose result is returned as
 * MiroBexApplication.ApplicationInitializer. The factory only forwards values, so any ordering or
 * filtering of the tasks is decided inside buildStartupTasks. Repeated get() calls build a fresh
 * initializer from whatever the providers return at that moment.
 */
package app.di2;

import app.startup2.AppLoggingInitializer;
import com.main.mirobex.MiroBexApplication;
import app.startup3.CardScanInitializer;
import app.startup3.FlipperInitializer;
import app.startup3.SoLoaderInitializer;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.startup.ActivityCallbacksInitializer;
import app.startup.AppStateListenerInitializer;
import app.startup.AuthStatusInitializer;
import app.startup.FirebaseInitializer;
import app.startup.MarketingConsentInitializer;
import app.startup.NetworkStateReporter;
import app.startup.OtaUpdatesInitializer;
import app.startup.RxErrorInitializer;
import app.startup.ServiceInitializer;
import app.startup.ShortcutsInitializer;
import app.startup.VersionInfoInitializer;
import app.tracing.TracingAppInitializer;
import app.tracking.InitializeAppTracking;

public final class StartupTasksFactory implements Factory<MiroBexApplication.ApplicationInitializer> {
  /**
   * The module that turns the resolved tasks into the single initializer. It is the only consumer
   * of the provider results.
   */
  private final AppStartupInitializer module;

  /**
   * The task providers below are held in the order they are resolved in get() and passed to
   * buildStartupTasks.
   */
  private final Provider<AuthStatusInitializer> taskAuthStatusInitializer;

  private final Provider<RxErrorInitializer> taskRxErrorInitializer;

  private final Provider<FirebaseInitializer> taskFirebaseInitializer;

  private final Provider<ActivityCallbacksInitializer> taskActivityCallbacksInitializer;

  private final Provider<AppStateListenerInitializer> taskAppStateListenerInitializer;

  private final Provider<NetworkStateReporter> taskNetworkStateReporter;

  private final Provider<FlipperInitializer> taskFlipperInitializer;

  private final Provider<SoLoaderInitializer> taskSoLoaderInitializer;

  private final Provider<CardScanInitializer> taskCardScanInitializer;

  private final Provider<ServiceInitializer> taskServiceInitializer;

  private final Provider<VersionInfoInitializer> taskVersionInfoInitializer;

  private final Provider<OtaUpdatesInitializer> taskOtaUpdatesInitializer;

  /**
   * This provider breaks the task-prefix naming of its neighbours but is wired the same way,
   * sitting thirteenth in argument order.
   */
  private final Provider<InitializeAppTracking> initializeAppTrackingProvider;

  private final Provider<AppLoggingInitializer> taskAppLoggingInitializer;

  /**
   * Supplies the TracingAppInitializer. Its name ends in Provider, but it is handled like every
   * other task field.
   */
  private final Provider<TracingAppInitializer> taskTracingAppInitializerProvider;

  private final Provider<MarketingConsentInitializer> taskMarketingConsentInitializer;

  private final Provider<ShortcutsInitializer> taskShortcutsInitializer;

  /**
   * The constructor only stores the module and providers and invokes none of them, so no startup
   * task is created until get() runs.
   */
  public StartupTasksFactory(AppStartupInitializer module,
      Provider<AuthStatusInitializer> taskAuthStatusInitializer,
      Provider<RxErrorInitializer> taskRxErrorInitializer,
      Provider<FirebaseInitializer> taskFirebaseInitializer,
      Provider<ActivityCallbacksInitializer> taskActivityCallbacksInitializer,
      Provider<AppStateListenerInitializer> taskAppStateListenerInitializer,
      Provider<NetworkStateReporter> taskNetworkStateReporter,
      Provider<FlipperInitializer> taskFlipperInitializer,
      Provider<SoLoaderInitializer> taskSoLoaderInitializer,
      Provider<CardScanInitializer> taskCardScanInitializer,
      Provider<ServiceInitializer> taskServiceInitializer,
      Provider<VersionInfoInitializer> taskVersionInfoInitializer,
      Provider<OtaUpdatesInitializer> taskOtaUpdatesInitializer,
      Provider<InitializeAppTracking> initializeAppTrackingProvider,
      Provider<AppLoggingInitializer> taskAppLoggingInitializer,
      Provider<TracingAppInitializer> taskTracingAppInitializerProvider,
      Provider<MarketingConsentInitializer> taskMarketingConsentInitializer,
      Provider<ShortcutsInitializer> taskShortcutsInitializer) {
    this.module = module;
    this.taskAuthStatusInitializer = taskAuthStatusInitializer;
    this.taskRxErrorInitializer = taskRxErrorInitializer;
    this.taskFirebaseInitializer = taskFirebaseInitializer;
    this.taskActivityCallbacksInitializer = taskActivityCallbacksInitializer;
    this.taskAppStateListenerInitializer = taskAppStateListenerInitializer;
    this.taskNetworkStateReporter = taskNetworkStateReporter;
    this.taskFlipperInitializer = taskFlipperInitializer;
    this.taskSoLoaderInitializer = taskSoLoaderInitializer;
    this.taskCardScanInitializer = taskCardScanInitializer;
    this.taskServiceInitializer = taskServiceInitializer;
    this.taskVersionInfoInitializer = taskVersionInfoInitializer;
    this.taskOtaUpdatesInitializer = taskOtaUpdatesInitializer;
    this.initializeAppTrackingProvider = initializeAppTrackingProvider;
    this.taskAppLoggingInitializer = taskAppLoggingInitializer;
    this.taskTracingAppInitializerProvider = taskTracingAppInitializerProvider;
    this.taskMarketingConsentInitializer = taskMarketingConsentInitializer;
    this.taskShortcutsInitializer = taskShortcutsInitializer;
  }

  @Override
  public MiroBexApplication.ApplicationInitializer get() {
    // All seventeen providers are called on each get(), left to right in field order: auth status
    // first and shortcuts last. The results go to the proxy in that order. If any provider throws,
    // the call stops there and the later providers are never reached.
    return proxyProvideBuildStartupTasks(module, taskAuthStatusInitializer.get(), taskRxErrorInitializer.get(), taskFirebaseInitializer.get(), taskActivityCallbacksInitializer.get(), taskAppStateListenerInitializer.get(), taskNetworkStateReporter.get(), taskFlipperInitializer.get(), taskSoLoaderInitializer.get(), taskCardScanInitializer.get(), taskServiceInitializer.get(), taskVersionInfoInitializer.get(), taskOtaUpdatesInitializer.get(), initializeAppTrackingProvider.get(), taskAppLoggingInitializer.get(), taskTracingAppInitializerProvider.get(), taskMarketingConsentInitializer.get(), taskShortcutsInitializer.get());
  }

  /**
   * Parameters bind by position to buildStartupTasks. Reordering these parameters, or the get()
   * arguments, without matching the module's signature would hand each task to the wrong slot
   * wherever two adjacent parameters share a type, and would otherwise fail to compile.
   */
  public static MiroBexApplication.ApplicationInitializer proxyProvideBuildStartupTasks(
      AppStartupInitializer instance, AuthStatusInitializer taskAuthStatusInitializer,
      RxErrorInitializer taskRxErrorInitializer, FirebaseInitializer taskFirebaseInitializer,
      ActivityCallbacksInitializer taskActivityCallbacksInitializer,
      AppStateListenerInitializer taskAppStateListenerInitializer,
      NetworkStateReporter taskNetworkStateReporter, FlipperInitializer taskFlipperInitializer,
      SoLoaderInitializer taskSoLoaderInitializer, CardScanInitializer taskCardScanInitializer,
      ServiceInitializer taskServiceInitializer, VersionInfoInitializer taskVersionInfoInitializer,
      OtaUpdatesInitializer taskOtaUpdatesInitializer,
      InitializeAppTracking initializeAppTracking,
      AppLoggingInitializer taskAppLoggingInitializer,
      TracingAppInitializer taskTracingAppInitializer,
      MarketingConsentInitializer taskMarketingConsentInitializer,
      ShortcutsInitializer taskShortcutsInitializer) {
    // A null initializer from the module raises a NullPointerException. This guarantees a non-null
    // ApplicationInitializer to the caller.
    return Preconditions.checkNotNullFromProvides(instance.buildStartupTasks(taskAuthStatusInitializer, taskRxErrorInitializer, taskFirebaseInitializer, taskActivityCallbacksInitializer, taskAppStateListenerInitializer, taskNetworkStateReporter, taskFlipperInitializer, taskSoLoaderInitializer, taskCardScanInitializer, taskServiceInitializer, taskVersionInfoInitializer, taskOtaUpdatesInitializer, initializeAppTracking, taskAppLoggingInitializer, taskTracingAppInitializer, taskMarketingConsentInitializer, taskShortcutsInitializer));
  }
}
