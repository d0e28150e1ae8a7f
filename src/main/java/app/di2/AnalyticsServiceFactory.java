/*
 * Supplies a ReactPackageFactory to the Dagger graph by calling provideDelegateHost on the stored
 * ReactHostProvider. get() and the static proxy share one path, and no result is cached between
 * calls.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.solsara.ReactPackageFactory;

public final class AnalyticsServiceFactory implements Factory<ReactPackageFactory> {
  private final ReactHostProvider module;

  public AnalyticsServiceFactory(ReactHostProvider module) {
    this.module = module;
  }

  @Override
  public ReactPackageFactory get() {
    return proxyProvideAnalytics(module);
  }

  public static AnalyticsServiceFactory create(ReactHostProvider module) {
    return new AnalyticsServiceFactory(module);
  }

  public static ReactPackageFactory proxyProvideAnalytics(ReactHostProvider instance) {
    // checkNotNullFromProvides throws a NullPointerException when provideDelegateHost returns
    // null, so a missing value fails at injection time.
    return Preconditions.checkNotNullFromProvides(instance.provideDelegateHost());
  }
}
