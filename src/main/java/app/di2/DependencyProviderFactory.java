package app.di2;

import com.facebook.react.ReactNativeHost;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.solsara.OwnerReactPackage;

/**
 * Each get() resolves an OwnerReactPackage and then calls createReactHost with it. Every call
 * reaches createReactHost again, so callers needing a single ReactNativeHost must keep the first one.
 */
public final class DependencyProviderFactory implements Factory<ReactNativeHost> {
  private final ReactHostProvider module;

  private final Provider<OwnerReactPackage> dependencyProvider;

  public DependencyProviderFactory(ReactHostProvider module,
      Provider<OwnerReactPackage> dependencyProvider) {
    this.module = module;
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public ReactNativeHost get() {
    return proxyProvideDelegateHost(module, dependencyProvider.get());
  }

  public static DependencyProviderFactory create(ReactHostProvider module,
      Provider<OwnerReactPackage> dependencyProvider) {
    return new DependencyProviderFactory(module, dependencyProvider);
  }

  public static ReactNativeHost proxyProvideDelegateHost(ReactHostProvider instance,
      OwnerReactPackage reactPackage) {
    return Preconditions.checkNotNullFromProvides(instance.createReactHost(reactPackage));
  }
}
