/*
 * Builds and wires the object graph that the component interface hands out. The constructor
 * creates one provider per dependency and assigns each before any factory that takes it. The chat
 * client is the exception: it is reached through a DelegateFactory placeholder that is filled in
 * later. Most providers are wrapped in DoubleCheck, which makes the first get() build the object
 * and every later get() return that same object for the life of this component. After
 * construction, the interface methods either call a provider or call the AppModule stored in the
 * field. Instances come only through Builder, whose build() refuses to run without an AppModule.
 */
package app.norsavel.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.snapchat.kit.sdk.SnapCFSActivity;
import com.snapchat.kit.sdk.NorsaVelActivity;
import com.snapchat.kit.sdk.NorsaVelAppLifecycleObserver;
import com.snapchat.kit.sdk.core.config.ConfigClient;
import com.snapchat.kit.sdk.core.metrics.MetricsClient;
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType;
import com.snapchat.kit.sdk.core.metrics.model.OpMetric;
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent;
import com.snapchat.kit.sdk.core.metrics.model.SkateEvent;
import com.snapchat.kit.sdk.core.metrics.model.NorsaVelInitType;
import com.snapchat.kit.sdk.core.metrics.skate.SkateClient;
import com.snapchat.kit.sdk.core.networking.FirebaseExtensionClient;
import com.snapchat.kit.sdk.core.security.Fingerprint;
import com.snapchat.kit.sdk.core.security.Fingerprint_Factory;
import com.snapchat.kit.sdk.core.security.SecureSharedPreferences;

import controller.AuthStateController;
import controller.LoginStateController;
import controller.RxModule_SchedulerFactory;
import controller.StateController;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import events.Configuration;
import events.Configuration_Factory;
import events.SequenceNumberStore;
import events.ServerEventClient;
import events.ServerEventClient_Factory;
import events.ServerEventFactory;
import events.ServerEventFactory_Factory;
import events.SkateReporter;
import events.SkateReporter_Factory;

import identity.IdentityClient;
import identity.IdentityClient_Factory;

import metrics.AlarmScheduler_Factory;
import metrics.ConfigClient_Factory;
import metrics.MetricsClient_Factory;
import metrics.MetricsGateway;
import metrics.MetricsSink;
import metrics.OpMetricModule_OpMetricSinkFactory;
import metrics.SchedulingModule_ScheduledExecutorServiceFactory;
import metrics.SequenceNumberStore_Factory;
import metrics.ServerEventSinkModule_ServerEventSinkFactory;
import metrics.SkateClient_Factory;
import metrics.SkateEventSinkModule_SkateEventSinkFactory;
import metrics.UsageReporter;
import metrics.UsageReporter_Factory;

import networking.AuthInterceptor;
import networking.AuthInterceptor_Factory;
import networking.FingerprintInterceptor;
import networking.FingerprintInterceptor_Factory;
import networking.FirebaseAuthClient;
import networking.FirebaseAuthClient_Factory;
import networking.NetworkClient;
import networking.NetworkClient_Factory;
import networking.ProfileClient;
import networking.StoreClient;
import networking.TokenInterceptor;
import networking.TokenInterceptor_Factory;

import operational.OpMetricReporter;
import operational.OpMetricReporter_Factory;

import skate.SkateMetricsReporter;
import skate.SkateMetricsReporter_Factory;
import skate.SkateSampler;
import skate.SkateSampler_Factory;
import skate.SnapKitInitReporter;

import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

public final class DaggerNorsaVelComponent implements NorsaVelComponent {
  /**
   * Each Provider field is assigned once in the constructor; a field wrapped in DoubleCheck
   * returns the same instance for as long as this component lives.
   */
  public Provider<Context> contextProvider;

  public Provider<Gson> gsonProvider;

  public Provider<SharedPreferences> sharedPreferencesProvider;

  public Provider<SecureSharedPreferences> secureSharedPreferencesProvider;

  public Provider<SharedPreferencesKeyValueStore> keyValueStoreProvider;

  public Provider<Handler> handlerProvider;

  /**
   * Holds the cached StateController built from handlerProvider; createRxScheduler and
   * createAuthStateController both pass this one instance to AppModule.
   */
  public Provider<StateController> rxSchedulerProvider;

  public Provider<okhttp3.OkHttpClient> kotlinAdapterProvider;

  public Provider<okhttp3.Cache> kotlinResponseConverterProvider;

  public Provider<ChatClient> chatClientProvider;

  public Provider<String> appIdProvider;

  public Provider<Fingerprint> fingerprintProvider;

  public Provider<AuthInterceptor> authInterceptorProvider;

  public Provider<TokenInterceptor> tokenInterceptorProvider;

  public Provider<FingerprintInterceptor> fingerprintInterceptorProvider;

  public Provider<NetworkClient> networkClientProvider;

  public Provider<FirebaseExtensionClient> firebaseExtensionClientProvider;

  public Provider<FirebaseAuthClient> firebaseAuthClientProvider;

  public Provider<SequenceNumberStore> sequenceNumberStoreProvider;

  public Provider<MetricsClient> metricsClientProvider;

  public Provider<IdentityClient> identityClientProvider;

  public Provider<SkateReporter> skateReporterProvider;

  public Provider<ScheduledExecutorService> scheduledExecutorProvider;

  /**
   * Raw Provider type; the server event, op metric and skate sink factories all receive it, so
   * they share one cached scheduler.
   */
  public Provider schedulerProvider;

  public Provider<MetricsSink<ServerEvent>> serverEventSinkProvider;

  public Provider<ServerEventClient> serverEventProvider;

  public Provider<KitPluginType> kitPluginTypeProvider;

  public Provider<Boolean> isDebugProvider;

  public Provider<Configuration> configurationProvider;

  public Provider<ServerEventFactory> serverEventFactoryProvider;

  public Provider<OpMetricReporter> opMetricReporterProvider;

  public Provider<MetricsGateway<OpMetric>> opMetricSinkProvider;

  /**
   * Copied from the builder at the end of construction; the accessor methods read the module from
   * this field rather than from the builder.
   */
  public AppModule appModule;

  public Provider<UsageReporter> usageReporterProvider;

  public Provider<ConfigClient> configClientProvider;

  public Provider<com.snapchat.kit.sdk.core.config.g_2> configProvider;

  public Provider<Random> randomProvider;

  public Provider<SkateSampler> skateSamplerProvider;

  public Provider<SkateClient> skateClientProvider;

  public Provider<SkateMetricsReporter> skateMetricsReporterProvider;

  public Provider<MetricsGateway<SkateEvent>> skateSinkProvider;

  public Provider<NorsaVelInitType> norsaVelInitTypeProvider;

  public Provider<SnapKitInitReporter> norsaVelInitReporterProvider;

  public Provider<NorsaVelAppLifecycleObserver> lifecycleObserverProvider;

  /**
   * Delegates to the one-argument constructor; build() passes a zero byte, so the byte carries no
   * meaning.
   */
  public DaggerNorsaVelComponent(Builder builder, byte ignored) {
    this(builder);
  }

  /**
   * Each create call captures the provider fields as they stand at that moment. A field assigned
   * after a factory that needs it would therefore be passed as null, which is why the order below
   * matters. DoubleCheck postpones building until the first get().
   */
  public DaggerNorsaVelComponent(Builder builder) {

    // Every module-backed factory reads the module through Builder.getAppModule; build() has
    // already checked that it is not null.
    this.contextProvider =
        DoubleCheck.provider(AppModule_ContextFactory.create(Builder.getAppModule(builder)));

    this.gsonProvider =
        DoubleCheck.provider(AppModule_GsonFactory.create(Builder.getAppModule(builder)));

    this.sharedPreferencesProvider =
        DoubleCheck.provider(
            AppModule_SharedPreferencesFactory.create(Builder.getAppModule(builder)));

    // Built from the same cached Gson and SharedPreferences that keyValueStoreProvider uses.
    this.secureSharedPreferencesProvider =
        DoubleCheck.provider(
            AppModule_SecureSharedPreferencesFactory.create(
                Builder.getAppModule(builder), gsonProvider, sharedPreferencesProvider));

    this.keyValueStoreProvider =
        DoubleCheck.provider(
            AppModule_KeyValueStoreFactory.create(
                Builder.getAppModule(builder), sharedPreferencesProvider, gsonProvider));

    this.handlerProvider =
        DoubleCheck.provider(AppModule_HandlerFactory.create(Builder.getAppModule(builder)));

    this.rxSchedulerProvider =
        DoubleCheck.provider(RxModule_SchedulerFactory.create(handlerProvider));

    this.kotlinAdapterProvider =
        DoubleCheck.provider(
            AppModule_KotlinAdapterFactory.create(Builder.getAppModule(builder)));

    this.kotlinResponseConverterProvider =
        DoubleCheck.provider(
            AppModule_KotlinResponseConverterFactory.create(Builder.getAppModule(builder)));

    // Placeholder until the real provider is built below; the interceptors depend on it.
    this.chatClientProvider = new DelegateFactory<>();

    // Not wrapped in DoubleCheck, so this component holds no single app id or Fingerprint; the
    // three interceptors receive these uncached providers.
    this.appIdProvider =
        AppModule_ForAppIdFactory.create(Builder.getAppModule(builder));

    this.fingerprintProvider = Fingerprint_Factory.create(contextProvider);

    // Receives the chat client placeholder because the real chat client sits downstream of the
    // network stack these interceptors feed. A get() on the placeholder before its delegate is set
    // would throw.
    this.authInterceptorProvider =
        AuthInterceptor_Factory.create(
            chatClientProvider,
            rxSchedulerProvider,
            appIdProvider,
            fingerprintProvider,
            gsonProvider);

    this.tokenInterceptorProvider =
        TokenInterceptor_Factory.create(
            chatClientProvider, rxSchedulerProvider, appIdProvider, gsonProvider);

    this.fingerprintInterceptorProvider =
        FingerprintInterceptor_Factory.create(appIdProvider, fingerprintProvider);

    // The metrics, config, skate and extension clients all draw on this one cached NetworkClient,
    // so their requests pass through the same three interceptors.
    this.networkClientProvider =
        DoubleCheck.provider(
            NetworkClient_Factory.create(
                kotlinResponseConverterProvider,
                gsonProvider,
                authInterceptorProvider,
                tokenInterceptorProvider,
                fingerprintInterceptorProvider));

    this.firebaseExtensionClientProvider =
        DoubleCheck.provider(
            AppModule_FirebaseExtensionClientFactory.create(
                Builder.getAppModule(builder), networkClientProvider));

    this.firebaseAuthClientProvider =
        DoubleCheck.provider(
            FirebaseAuthClient_Factory.create(firebaseExtensionClientProvider, gsonProvider));

    // Not cached, so this component keeps no single SequenceNumberStore; each one it builds takes
    // the same cached SharedPreferences.
    this.sequenceNumberStoreProvider =
        SequenceNumberStore_Factory.create(sharedPreferencesProvider);

    this.metricsClientProvider =
        DoubleCheck.provider(MetricsClient_Factory.create(networkClientProvider));

    // Not cached; the skate reporter, op metric reporter, usage reporter and skate metrics
    // reporter each receive this uncached provider.
    this.identityClientProvider = IdentityClient_Factory.create(gsonProvider);

    this.skateReporterProvider =
        DoubleCheck.provider(
            SkateReporter_Factory.create(
                sharedPreferencesProvider,
                sequenceNumberStoreProvider,
                metricsClientProvider,
                identityClientProvider));

    // The one executor the server event, op metric and skate sinks share within this component.
    this.scheduledExecutorProvider =
        DoubleCheck.provider(SchedulingModule_ScheduledExecutorServiceFactory.create());

    this.schedulerProvider =
        DoubleCheck.provider(
            AlarmScheduler_Factory.create(contextProvider, scheduledExecutorProvider));

    // Not cached here; in this graph the sink is consumed only by serverEventProvider.
    this.serverEventSinkProvider =
        ServerEventSinkModule_ServerEventSinkFactory.create(
            skateReporterProvider, scheduledExecutorProvider, schedulerProvider);

    this.serverEventProvider =
        DoubleCheck.provider(
            ServerEventClient_Factory.create(sequenceNumberStoreProvider, serverEventSinkProvider));

    this.kitPluginTypeProvider =
        MetricsModule_KitPluginTypeProviderFactory.create(Builder.getAppModule(builder));

    this.isDebugProvider =
        AppModule_IsDebugFactory.create(Builder.getAppModule(builder));

    // Used only by serverEventFactoryProvider; createAuthConfig builds its own Configuration from
    // the module instead.
    this.configurationProvider =
        Configuration_Factory.create(appIdProvider, kitPluginTypeProvider, isDebugProvider);

    this.serverEventFactoryProvider =
        ServerEventFactory_Factory.create(configurationProvider);

    this.opMetricReporterProvider =
        DoubleCheck.provider(
            OpMetricReporter_Factory.create(
                sharedPreferencesProvider, metricsClientProvider, identityClientProvider));

    this.opMetricSinkProvider =
        DoubleCheck.provider(
            OpMetricModule_OpMetricSinkFactory.create(
                opMetricReporterProvider, scheduledExecutorProvider, schedulerProvider));

    // Keeps a handle on the placeholder before the field is overwritten. The cast holds because
    // the field was assigned a DelegateFactory above.
    DelegateFactory<ChatClient> chatClientDelegate =
        (DelegateFactory<ChatClient>) chatClientProvider;
    // The real chat client depends on secure storage, the key value store, the auth client, the
    // server event gateway and the op metric sink. The raw cast passes the ServerEventClient
    // provider where a MetricsGateway<ServerEvent> provider is expected.
    this.chatClientProvider =
        DoubleCheck.provider(
            LoginDependenciesModule_ChatClientFactory.create(
                Builder.getAppModule(builder),
                secureSharedPreferencesProvider,
                keyValueStoreProvider,
                rxSchedulerProvider,
                kotlinAdapterProvider,
                firebaseAuthClientProvider,
                gsonProvider,
                (Provider<MetricsGateway<ServerEvent>>) (Provider) serverEventProvider,
                serverEventFactoryProvider,
                opMetricSinkProvider));
    // Points the placeholder at the cached real provider, so the interceptors and this component
    // reach the same chat client instance. This must run after the real provider exists and before
    // any get() on the placeholder.
    chatClientDelegate.setDelegatedProvider(chatClientProvider);

    this.appModule = Builder.getAppModule(builder);

    this.usageReporterProvider =
        DoubleCheck.provider(
            UsageReporter_Factory.create(
                sharedPreferencesProvider,
                metricsClientProvider,
                identityClientProvider,
                appIdProvider));

    this.configClientProvider =
        DoubleCheck.provider(ConfigClient_Factory.create(networkClientProvider));

    this.configProvider =
        DoubleCheck.provider(
            com.snapchat.kit.sdk.core.config.h_2.a(
                configClientProvider, sharedPreferencesProvider));

    this.randomProvider =
        ConfigurationModule_RandomFactory.create(Builder.getAppModule(builder));

    // Not cached; each sampler it builds takes the shared SharedPreferences and the module's
    // Random provider.
    this.skateSamplerProvider =
        SkateSampler_Factory.create(sharedPreferencesProvider, randomProvider);

    this.skateClientProvider =
        DoubleCheck.provider(SkateClient_Factory.create(networkClientProvider));

    this.skateMetricsReporterProvider =
        DoubleCheck.provider(
            SkateMetricsReporter_Factory.create(
                configProvider,
                sharedPreferencesProvider,
                sequenceNumberStoreProvider,
                skateClientProvider,
                identityClientProvider));

    this.skateSinkProvider =
        DoubleCheck.provider(
            SkateEventSinkModule_SkateEventSinkFactory.create(
                skateMetricsReporterProvider, scheduledExecutorProvider, schedulerProvider));

    this.norsaVelInitTypeProvider =
        SkateEventProviderModule_NorsaVelInitTypeDataFactory.create(Builder.getAppModule(builder));

    // Built after the chat client swap, so it receives the cached real provider rather than the
    // placeholder.
    this.norsaVelInitReporterProvider =
        DoubleCheck.provider(
            SkateEventProviderModule_NorsaVelKitPluginTypeProviderFactory.create(
                Builder.getAppModule(builder),
                configProvider,
                skateSamplerProvider,
                skateSinkProvider,
                chatClientProvider,
                norsaVelInitTypeProvider));

    // The lifecycle observer sits at the top of its chain: it depends on the init reporter, which
    // depends on the config, sampler, skate sink and chat client providers.
    this.lifecycleObserverProvider =
        DoubleCheck.provider(
            AppModule_LifecycleObserverFactory.create(
                Builder.getAppModule(builder), norsaVelInitReporterProvider));
  }

  /**
   * Returns a new {@link Builder} to create a {@link NorsaVelComponent}.
   *
   * @return builder
   */
  public static Builder builder() {
    // Returns an empty builder; appModule(...) must be called before build().
    return new Builder((byte) 0);
  }

  @Override
  public Configuration createAuthConfig() {
    // Creates a new Configuration on each call from the module's client id, plugin type and debug
    // flag rather than from configurationProvider. A null id or plugin type throws
    // NullPointerException in the helpers below.
    return Configuration_Factory.newInstance(
        createClientId(), createKitPluginType(), isDebug());
  }

  @Override
  public LoginStateController createRxScheduler() {
    // Passes the one cached StateController to AppModule; a null result throws
    // NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(
        AppModule.provideLoginStateController(rxSchedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public KitPluginType createKitPluginType() {
    return Preconditions.checkNotNull(
        appModule.getKitPluginType(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public void injectNorsaVelActivity(NorsaVelActivity norsaVelActivity) {
    // Uses the cached chat client, so every injected activity receives the same instance.
    NorsaVelActivity_MembersInjector.injectChatClient(norsaVelActivity, chatClientProvider.get());
  }

  @Override
  public Handler createHandler() {
    return handlerProvider.get();
  }

  @Override
  public StoreClient createStoreClient() {
    // Derives the store client from the cached chat client; a null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        AppModule.provideStoreClient(chatClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public void injectCfsActivity(SnapCFSActivity snapCFSActivity) {
    SnapCFSActivity_MembersInjector.injectChatClient(snapCFSActivity, chatClientProvider.get());
    // Calls createRxScheduler, so a null controller from the module fails this injection with
    // NullPointerException after the chat client was already injected.
    SnapCFSActivity_MembersInjector.injectLoginStateController(snapCFSActivity, createRxScheduler());
  }

  @Override
  public MetricsGateway<ServerEvent> createServerEventSink() {
    // Returns the cached ServerEventClient as the gateway, the same instance the chat client
    // received.
    return serverEventProvider.get();
  }

  @Override
  public NetworkClient createNetworkClient() {
    return networkClientProvider.get();
  }

  @Override
  public String createClientId() {
    // Reads the module on each call without caching; a null client id throws NullPointerException.
    return Preconditions.checkNotNull(
        appModule.getClientId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String createClientSecret() {
    return Preconditions.checkNotNull(
        appModule.getClientSecret(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AuthStateController createAuthStateController() {
    // Uses the same cached StateController as createRxScheduler; a null controller throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        AppModule.provideAuthStateController(rxSchedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MetricsGateway<OpMetric> createOpMetricSink() {
    return opMetricSinkProvider.get();
  }

  @Override
  public ProfileClient createNetworkConfig() {
    // Derives the profile client from the cached chat client, with the same null check as the
    // other module-backed accessors.
    return Preconditions.checkNotNull(
        AppModule.provideProfileClient(chatClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NorsaVelAppLifecycleObserver createLifecycleObserver() {
    return lifecycleObserverProvider.get();
  }

  @Override
  public boolean isDebug() {
    return appModule.isDebug();
  }

  public static final class Builder {
    public AppModule appModule;

    public Builder(byte ignored) {
      this();
    }

    public Builder() {}

    /**
     * Used by the component constructor; it returns null if appModule(...) was never called, a
     * case build() rules out.
     */
    public static AppModule getAppModule(Builder builder) {
      return builder.appModule;
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null at once with NullPointerException, so the check in build() only catches a
      // module that was never set.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public NorsaVelComponent build() {
      // Fails fast with the module's class name instead of letting the constructor hand null to
      // every module factory.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNorsaVelComponent(this, (byte) 0);
    }
  }
}
