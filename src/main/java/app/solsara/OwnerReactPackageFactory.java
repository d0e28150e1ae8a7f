/*
 * A Dagger factory for OwnerReactPackage: each get() builds a new package around whatever
 * ReactPackageFactory the provider gives at that moment.
 */
package app.solsara;

import dagger.internal.Factory;
import javax.inject.Provider;

/** Builds the app's OwnerReactPackage over the ReactPackageFactory (the application). */
public final class OwnerReactPackageFactory implements Factory<OwnerReactPackage> {
  private final Provider<ReactPackageFactory> ownerProvider;

  public OwnerReactPackageFactory(Provider<ReactPackageFactory> ownerProvider) {
    this.ownerProvider = ownerProvider;
  }

  @Override
  public OwnerReactPackage get() {
    // The provider is read on every call and nothing is cached here.
    return new OwnerReactPackage(ownerProvider.get());
  }

  /**
   * Static entry point that only wraps the provider, the same as the constructor.
   */
  public static OwnerReactPackageFactory create(Provider<ReactPackageFactory> ownerProvider) {
    return new OwnerReactPackageFactory(ownerProvider);
  }
}
