/*
 * Produces a ButtonTokenProvider by passing a ButtonManagerDelegate to
 * ButtonAttributionModule.bindAttributionTokenProvider. The delegate is resolved on each get(), so
 * the result follows whatever instance its provider returns.
 */
package app.di2;

import app.payment.auth.ButtonTokenProvider;
import zalritec.ButtonManagerDelegate;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<ButtonTokenProvider> {
  private final ButtonAttributionModule module;

  private final Provider<ButtonManagerDelegate> buttonManagerDelegateProvider;

  public RepositoryFactory(ButtonAttributionModule module,
      Provider<ButtonManagerDelegate> buttonManagerDelegateProvider) {
    this.module = module;
    this.buttonManagerDelegateProvider = buttonManagerDelegateProvider;
  }

  @Override
  public ButtonTokenProvider get() {
    // The delegate provider runs before the module method. An exception from it means the module
    // is never called.
    return proxyBindAttributionTokenProvider(module, buttonManagerDelegateProvider.get());
  }

  public static ButtonTokenProvider proxyBindAttributionTokenProvider(
      ButtonAttributionModule instance, ButtonManagerDelegate buttonManagerDelegate) {
    // Null from bindAttributionTokenProvider becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindAttributionTokenProvider(buttonManagerDelegate));
  }
}
