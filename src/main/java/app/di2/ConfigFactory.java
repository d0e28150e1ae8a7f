/*
 * Supplies the ScannerFactory returned by AppModule.provideDefaultSettings. The module is asked
 * again on each get(), and a null result fails with a NullPointerException.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import scan.ScannerFactory;

public final class ConfigFactory implements Factory<ScannerFactory> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ScannerFactory get() {
    return proxyProvideDefaultSettings(module);
  }

  public static ScannerFactory proxyProvideDefaultSettings(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultSettings());
  }
}
