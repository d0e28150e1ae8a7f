/*
 * Wires the login object graph by hand from one LoginDependencies instance. The Builder checks
 * that dependencies are set, and the constructor runs initialize once. Initialize turns each
 * dependency accessor into a Provider and chains the providers through the factory classes.
 * Providers wrapped with DoubleCheck cache their first result, so the component hands out one
 * LoginClient, CanvasApiClient, LoginController, LoginSink and SessionProvider each. The other
 * providers build or fetch their value on every get(). Callers reach the graph through
 * getLoginController, which returns the cached controller.
 */
package login.di;

import app.norsavel.di.LoginDependencies;
import auth.AuthClient;
import auth.ConfigSource;
import com.snapchat.kit.sdk.core.metrics.model.OpMetric;
import com.snapchat.kit.sdk.login.networking.CanvasApiClient;
import com.snapchat.kit.sdk.login.networking.LoginClient;
import controller.LoginController;
import controller.LoginControllerFactory;
import event.LoginSink;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import metrics.MetricsGateway;
import networking.NetworkClient;
import networking.ProfileClient;
import networking.StoreClient;
import session.SessionProvider;
import session.SessionProviderFactory;
import store.SessionStore;
import store.SessionStoreFactory;

import javax.inject.Provider;

public final class LoginComponentImpl implements LoginComponent {
  public LoginDependencies dependencies;

  public Provider<NetworkClient> coreProvider;

  public Provider<LoginClient> loginClientProvider;

  public Provider<CanvasApiClient> canvasApiClientProvider;

  public Provider<SessionStore> metricsGatewayProvider;

  public Provider<LoginController> loginControllerProvider;

  public Provider<ProfileClient> profileProvider;

  public Provider<AuthClient> authClientProvider;

  public Provider<LoginHandler> loginHandlerProvider;

  public Provider<LoginEventSink> loginHandlerFactory;

  public Provider<LoginSink> eventSinkProvider;

  public Provider<StoreClient> storeProvider;

  public Provider<ConfigSource> configProvider;

  public Provider<SessionProvider> sessionProvider;

  public Provider<MetricsGateway<OpMetric>> metricsProvider;

  public LoginComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory captures the provider fields it is given when it is created,
   * so a provider must be assigned before any factory that takes it, or that factory would hold
   * null and fail on its first get().
   */
  private void initialize(final Builder builder) {
    this.dependencies = builder.dependencies;
    this.coreProvider = new CoreProvider(builder.dependencies);
    // DoubleCheck memoizes the first client built, so LoginClientFactory and
    // CanvasApiClientFactory each reach the NetworkClient once per component.
    this.loginClientProvider = DoubleCheck.provider(LoginClientFactory.create(builder.module, coreProvider));
    this.canvasApiClientProvider = DoubleCheck.provider(CanvasApiClientFactory.create(builder.module, coreProvider));
    this.metricsProvider = new MetricsProvider(builder.dependencies);
    // This provider is not wrapped in DoubleCheck, so the component adds no caching to it; both
    // LoginControllerFactory and SessionProviderFactory receive it.
    this.metricsGatewayProvider = SessionStoreFactory.create(metricsProvider);
    this.loginControllerProvider = DoubleCheck.provider(LoginControllerFactory.create(loginClientProvider, canvasApiClientProvider, metricsGatewayProvider));
    this.profileProvider = new ProfileProvider(builder.dependencies);
    this.authClientProvider = new AuthClientProvider(builder.dependencies);
    // This provider is unwrapped, so every get() builds a new LoginHandler; each LoginEventSink
    // made by SinkProviderFactory therefore gets its own handler and callback slot.
    this.loginHandlerProvider = LoginHandlerFactory.create(profileProvider, authClientProvider);
    this.loginHandlerFactory = SinkProviderFactory.create(loginControllerProvider, loginHandlerProvider);
    // Caching here makes the first LoginEventSink built the single LoginSink for this component,
    // and that sink shares the cached LoginController.
    this.eventSinkProvider = DoubleCheck.provider(SinkFactory.create(builder.module, loginHandlerFactory));
    this.storeProvider = new StoreProvider(builder.dependencies);
    this.configProvider = new ConfigProvider(builder.dependencies);
    this.sessionProvider = DoubleCheck.provider(SessionProviderFactory.create(storeProvider, configProvider, metricsGatewayProvider));
  }

  @Override
  public LoginController getLoginController() {
    // Returns the same controller instance on every call, because loginControllerProvider is
    // memoized by DoubleCheck.
    return loginControllerProvider.get();
  }

  public static final class Builder {
    public LoginModule module;

    public LoginDependencies dependencies;

    public Builder() {
    }

    @SuppressWarnings("UnusedReturnValue")
    public Builder setDependencies(LoginDependencies binding) {
      // A null binding throws NullPointerException at once, before build() runs.
      this.dependencies = Preconditions.checkNotNull(binding);
      return this;
    }

    /**
     * A missing module is replaced with a new LoginModule. Missing dependencies throw an
     * IllegalStateException that names the LoginDependencies class, since every provider reads
     * from them.
     */
    public LoginComponent build() {
      if (module == null) {
        this.module = new LoginModule();
      }
      if (dependencies == null) {
        throw new IllegalStateException(LoginDependencies.class.getCanonicalName() + " must be set");
      }
      return new LoginComponentImpl(this);
    }
  }

  /**
   * Each of the six adapter classes below reads its value from LoginDependencies on every get()
   * without caching, and turns a null return into a NullPointerException with the message shown.
   */
  public static final class ConfigProvider implements Provider<ConfigSource> {
    public final LoginDependencies dependencies;

    public ConfigProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public ConfigSource get() {
      return Preconditions.checkNotNull(dependencies.configSource(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class StoreProvider implements Provider<StoreClient> {
    public final LoginDependencies dependencies;

    public StoreProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public StoreClient get() {
      return Preconditions.checkNotNull(dependencies.storeClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class AuthClientProvider implements Provider<AuthClient> {
    public final LoginDependencies dependencies;

    public AuthClientProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public AuthClient get() {
      return Preconditions.checkNotNull(dependencies.authClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class ProfileProvider implements Provider<ProfileClient> {
    public final LoginDependencies dependencies;

    public ProfileProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public ProfileClient get() {
      return Preconditions.checkNotNull(dependencies.profileClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class MetricsProvider implements Provider<MetricsGateway<OpMetric>> {
    public final LoginDependencies dependencies;

    public MetricsProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public MetricsGateway<OpMetric> get() {
      return Preconditions.checkNotNull(dependencies.metricsGateway(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class CoreProvider implements Provider<NetworkClient> {
    public final LoginDependencies dependencies;

    public CoreProvider(LoginDependencies dependencies) {
      this.dependencies = dependencies;
    }

    @Override
    public NetworkClient get() {
      // CoreProvider is shared by the two client factories, so the networkClient accessor is
      // called only when one of them builds its client.
      return Preconditions.checkNotNull(dependencies.networkClient(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
