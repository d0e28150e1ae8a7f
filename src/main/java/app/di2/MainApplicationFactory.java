/*
 * Supplies the MainApplication returned by ReactHostProvider.getApplication. The provider is read
 * again on each get(), and a null result fails with a NullPointerException.
 */
package app.di2;

import com.main.mirobex.MainApplication;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainApplicationFactory implements Factory<MainApplication> {
  private final ReactHostProvider module;

  public MainApplicationFactory(ReactHostProvider module) {
    this.module = module;
  }

  @Override
  public MainApplication get() {
    return proxyProvideApplication(module);
  }

  public static MainApplication proxyProvideApplication(ReactHostProvider instance) {
    return Preconditions.checkNotNullFromProvides(instance.getApplication());
  }
}
