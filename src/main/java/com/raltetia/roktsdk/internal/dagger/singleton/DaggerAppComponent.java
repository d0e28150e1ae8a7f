/*
 * Assembles the SDK's application-wide object graph. The Builder collects a required AppModule and
 * an optional NetworkModule, and build() hands both to AppComponentImpl, whose constructor wires
 * every provider once in initialize(). A provider wrapped in DoubleCheck creates its object on the
 * first get() and returns that same object afterwards, so the handlers, logger, API client and
 * shared state objects are single per component. The few unwrapped providers get no caching at
 * this level. The getters expose a subset of these objects to other code, and inject() fills the
 * fields of a RoktImplementation.
 */
package com.raltetia.roktsdk.internal.dagger.singleton;

import android.content.Context;

import com.raltetia.roktsdk.internal.api.RoktAPI;
import com.raltetia.roktsdk.internal.requestutils.CloseRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.CloseRequestHandler_Factory;
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler_Factory;
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler_Factory;
import com.raltetia.roktsdk.internal.requestutils.ExecuteRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.ExecuteRequestHandler_Factory;
import com.raltetia.roktsdk.internal.requestutils.InitRequestHandler;
import com.raltetia.roktsdk.internal.requestutils.InitRequestHandler_Factory;
import com.raltetia.roktsdk.internal.requestutils.InitStatus;
import com.raltetia.roktsdk.internal.requestutils.InitStatus_Factory;
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider;
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider_Factory;
import com.raltetia.roktsdk.internal.requestutils.SessionHandler;
import com.raltetia.roktsdk.internal.requestutils.SessionHandler_Factory;
import com.raltetia.roktsdk.internal.util.AssetUtil;
import com.raltetia.roktsdk.internal.util.AssetUtil_Factory;
import com.raltetia.roktsdk.internal.util.DebugUtilsImpl_Factory;
import com.raltetia.roktsdk.internal.util.FontManager;
import com.raltetia.roktsdk.internal.util.FontManager_Factory;
import com.raltetia.roktsdk.internal.util.Logger;
import com.raltetia.roktsdk.internal.util.Logger_Factory;
import com.raltetia.roktsdk.internal.util.PreferenceUtil;
import com.raltetia.roktsdk.internal.util.PreferenceUtil_Factory;
import com.raltetia.roktsdk.internal.util.TimeProvider_Factory;
import com.raltetia.roktsdk.internal.widget.ActivityObserver;
import com.raltetia.roktsdk.internal.widget.ActivityObserver_Factory;
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository;
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository_Factory;
import com.raltetia.roktsdk.internal.widget.RoktImplementation;
import com.raltetia.roktsdk.internal.widget.RoktImplementation_MembersInjector;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  // Entry point of the class: the constructor is private, so components are made only through a
  // Builder returned here.
  public static Builder builder() {
    return new Builder();
  }

  // Holds modules until build(). Setters return the builder for chaining and reject null with a
  // NullPointerException, and a second call to the same setter replaces the earlier module.
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * appModule has no fallback and goes through Preconditions.checkBuilderRequirement before use. networkModule falls back to a
     * new NetworkModule when the setter was never called.
     */
    public AppComponent build() {
      // Throws IllegalStateException naming AppModule when appModule was never set, before any
      // provider is created.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // The default is stored back in the builder, so a second build() on the same builder reuses
      // this NetworkModule. Each build() still returns a new AppComponentImpl with its own
      // memoized objects, so they are single per component, not per process.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new AppComponentImpl(appModule, networkModule);
    }
  }

  // Holds one provider per bound type. Field order is alphabetical and has nothing to do with the
  // wiring order in initialize().
  public static final class AppComponentImpl implements AppComponent {
    /**
     * Kept after construction because context() and getRoktAppConfig() call the module's static
     * helpers directly instead of going through a provider.
     */
    private final AppModule appModule;

    private final AppComponentImpl appComponentImpl = this;

    private Provider<ActivityObserver> activityObserverProvider;

    private Provider<ApplicationStateRepository> applicationStateRepositoryProvider;

    private Provider<AssetUtil> assetUtilProvider;

    private Provider<CloseRequestHandler> closeRequestHandlerProvider;

    private Provider<Context> contextProvider;

    private Provider<DiagnosticsRequestHandler> diagnosticsRequestHandlerProvider;

    private Provider<EventRequestHandler> eventRequestHandlerProvider;

    private Provider<ExecuteRequestHandler> executeRequestHandlerProvider;

    private Provider<FontManager> fontManagerProvider;

    private Provider<InitRequestHandler> initRequestHandlerProvider;

    private Provider<InitStatus> initStatusProvider;

    private Provider<Logger> loggerProvider;

    private Provider<PreferenceUtil> preferenceUtilProvider;

    private Provider<String> provideBaseUrlProvider;

    private Provider<Boolean> provideDebugBuildStatusProvider;

    private Provider<OkHttpClient> provideNetworkClientProvider;

    private Provider<Long> provideRequestTimeoutMillisProvider;

    private Provider<RoktAPI> provideRoktApiProvider;

    private Provider<SchedulerProvider> schedulerProvider;

    private Provider<SessionHandler> sessionHandlerProvider;

    /**
     * initialize() runs inside the constructor, so every provider field is set before any getter
     * or inject() can be reached.
     */
    private AppComponentImpl(AppModule appModuleParam, NetworkModule networkModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam, networkModuleParam);
    }

    /**
     * Order matters: each field is read at the moment it is passed to a later create() call, so a
     * provider must be assigned above every line that uses it. Moving the logger line below the
     * network client line, for example, would pass null for loggerProvider.
     */
    private void initialize(final AppModule appModuleParam,
        final NetworkModule networkModuleParam) {
      // Built first because Logger depends on it, and the network client in turn depends on
      // Logger.
      this.provideDebugBuildStatusProvider = DoubleCheck.provider(AppModule_ProvideDebugBuildStatusFactory.create(appModuleParam));
      this.loggerProvider = DoubleCheck.provider(Logger_Factory.create(provideDebugBuildStatusProvider));
      // DebugUtilsImpl_Factory.create() is cast to the raw Provider type to fit the factory
      // parameter. The class-level suppression of rawtypes and unchecked covers this cast.
      this.provideNetworkClientProvider = DoubleCheck.provider(AppModule_ProvideNetworkClientFactory.create(appModuleParam, (Provider) DebugUtilsImpl_Factory.create(), loggerProvider));
      // Unlike most providers here, this one is not passed through DoubleCheck.provider.
      // provideRoktApiProvider's factory receives it as created.
      this.provideBaseUrlProvider = AppModule_ProvideBaseUrlFactory.create(appModuleParam);
      // Memoized, so the first get() builds one RoktAPI from the client and base URL. roktApi()
      // and all the handler factories below receive this same provider, so they share that
      // instance.
      this.provideRoktApiProvider = DoubleCheck.provider(NetworkModule_ProvideRoktApiFactory.create(networkModuleParam, provideNetworkClientProvider, provideBaseUrlProvider));
      // Not wrapped in DoubleCheck, so no caching happens at this level. PreferenceUtil,
      // AssetUtil, FontManager and the init, execute and close handlers all receive this same
      // unwrapped provider.
      this.contextProvider = AppModule_ContextFactory.create(appModuleParam);
      this.preferenceUtilProvider = DoubleCheck.provider(PreferenceUtil_Factory.create(contextProvider));
      this.applicationStateRepositoryProvider = DoubleCheck.provider(ApplicationStateRepository_Factory.create());
      this.schedulerProvider = DoubleCheck.provider(SchedulerProvider_Factory.create());
      // Also unwrapped. The diagnostics and event handler factories receive it directly.
      this.provideRequestTimeoutMillisProvider = AppModule_ProvideRequestTimeoutMillisFactory.create(appModuleParam);
      // SessionHandler takes the shared PreferenceUtil and a fresh TimeProvider factory that is
      // not memoized.
      this.sessionHandlerProvider = DoubleCheck.provider(SessionHandler_Factory.create(preferenceUtilProvider, TimeProvider_Factory.create()));
      // Diagnostics comes before the event handler because EventRequestHandler takes
      // diagnosticsRequestHandlerProvider. The init and execute handlers and FontManager take it
      // too.
      this.diagnosticsRequestHandlerProvider = DoubleCheck.provider(DiagnosticsRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, provideRequestTimeoutMillisProvider, loggerProvider, sessionHandlerProvider));
      this.eventRequestHandlerProvider = DoubleCheck.provider(EventRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, provideRequestTimeoutMillisProvider, loggerProvider, diagnosticsRequestHandlerProvider, sessionHandlerProvider));
      this.activityObserverProvider = DoubleCheck.provider(ActivityObserver_Factory.create(applicationStateRepositoryProvider));
      this.assetUtilProvider = DoubleCheck.provider(AssetUtil_Factory.create(contextProvider));
      // Every get() returns one InitStatus object. FontManager and the init, execute and close
      // handlers all receive this provider, so they are handed the same instance.
      this.initStatusProvider = DoubleCheck.provider(InitStatus_Factory.create());
      // This is the only provider built from nine dependencies that is left without DoubleCheck.provider.
      // initRequestHandlerProvider is its only consumer.
      this.fontManagerProvider = FontManager_Factory.create(provideRoktApiProvider, diagnosticsRequestHandlerProvider, schedulerProvider, contextProvider, assetUtilProvider, preferenceUtilProvider, TimeProvider_Factory.create(), loggerProvider, initStatusProvider);
      // Must come after fontManagerProvider, which it takes as its seventh argument.
      this.initRequestHandlerProvider = DoubleCheck.provider(InitRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, preferenceUtilProvider, loggerProvider, contextProvider, diagnosticsRequestHandlerProvider, fontManagerProvider, initStatusProvider));
      // Takes ten providers and is placed after eventRequestHandlerProvider and
      // sessionHandlerProvider, which are its last two.
      this.executeRequestHandlerProvider = DoubleCheck.provider(ExecuteRequestHandler_Factory.create(provideRoktApiProvider, schedulerProvider, initStatusProvider, applicationStateRepositoryProvider, loggerProvider, contextProvider, preferenceUtilProvider, diagnosticsRequestHandlerProvider, eventRequestHandlerProvider, sessionHandlerProvider));
      this.closeRequestHandlerProvider = DoubleCheck.provider(CloseRequestHandler_Factory.create(initStatusProvider, applicationStateRepositoryProvider, loggerProvider, contextProvider));
    }

    @Override
    public RoktAPI roktApi() {
      // Memoized through DoubleCheck, so repeated calls return the same RoktAPI.
      return provideRoktApiProvider.get();
    }

    @Override
    public Context context() {
      // Bypasses contextProvider and asks the module on each call; nothing here caches the
      // Context.
      return AppModule_ContextFactory.context(appModule);
    }

    @Override
    public ApplicationStateRepository getApplicationStateBagRepository() {
      return applicationStateRepositoryProvider.get();
    }

    @Override
    public DiagnosticsRequestHandler getDiagnosticRequestHandler() {
      return diagnosticsRequestHandlerProvider.get();
    }

    @Override
    public EventRequestHandler getEventRequestHandler() {
      return eventRequestHandlerProvider.get();
    }

    @Override
    public Logger getLogger() {
      return loggerProvider.get();
    }

    @Override
    public PreferenceUtil getPreferenceUtil() {
      return preferenceUtilProvider.get();
    }

    @Override
    public RoktAppConfig getRoktAppConfig() {
      // No provider field exists for the config, so each call asks the module anew.
      return AppModule_ProvideRoktAppConfigFactory.provideRoktAppConfig(appModule);
    }

    @Override
    public SchedulerProvider getSchedulerProvider() {
      return schedulerProvider.get();
    }

    @Override
    public void inject(RoktImplementation roktImplementation) {
      injectRoktImplementation(roktImplementation);
    }

    /**
     * All five providers are memoized, so several RoktImplementation objects injected from one
     * component share the same observer, handlers and repository. That repository is also the one
     * getApplicationStateBagRepository() returns.
     */
    private RoktImplementation injectRoktImplementation(RoktImplementation instance) {
      RoktImplementation_MembersInjector.injectActivityObserver(instance, activityObserverProvider.get());
      RoktImplementation_MembersInjector.injectInitRequestHandler(instance, initRequestHandlerProvider.get());
      RoktImplementation_MembersInjector.injectExecuteRequestHandler(instance, executeRequestHandlerProvider.get());
      RoktImplementation_MembersInjector.injectCloseRequestHandler(instance, closeRequestHandlerProvider.get());
      RoktImplementation_MembersInjector.injectApplicationStateRepository(instance, applicationStateRepositoryProvider.get());
      return instance;
    }
  }
}
