/*
 * Builds an AuthClient through ButtonAttributionModule.provideButtonAttributionManager from a
 * ButtonManagerImpl and a ConsentRepository. Both dependencies come from providers resolved on
 * every get(), and nothing is stored between calls.
 */
package app.di2;

import app.payment.auth.AuthClient;
import zalritec.ButtonManagerImpl;
import consent.ConsentRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceBindingFactory implements Factory<AuthClient> {
  private final ButtonAttributionModule module;

  /**
   * Supplies the ButtonManagerImpl, which the proxy receives under the parameter name legacy.
   */
  private final Provider<ButtonManagerImpl> firstProvider;

  /**
   * Supplies the ConsentRepository, which the proxy receives as authStatusProvider.
   */
  private final Provider<ConsentRepository> secondProvider;

  public ServiceBindingFactory(ButtonAttributionModule module,
      Provider<ButtonManagerImpl> firstProvider, Provider<ConsentRepository> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public AuthClient get() {
    // The ButtonManagerImpl is resolved before the ConsentRepository. If the first provider fails,
    // the second is never asked.
    return proxyProvideButtonAttributionManager(module, firstProvider.get(), secondProvider.get());
  }

  public static ServiceBindingFactory create(ButtonAttributionModule module,
      Provider<ButtonManagerImpl> firstProvider, Provider<ConsentRepository> secondProvider) {
    return new ServiceBindingFactory(module, firstProvider, secondProvider);
  }

  /**
   * Parameters bind by position to provideButtonAttributionManager, so swapping them would require
   * the module signature to change too.
   */
  public static AuthClient proxyProvideButtonAttributionManager(ButtonAttributionModule instance,
      ButtonManagerImpl legacy, ConsentRepository authStatusProvider) {
    // A null AuthClient from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideButtonAttributionManager(legacy, authStatusProvider));
  }
}
