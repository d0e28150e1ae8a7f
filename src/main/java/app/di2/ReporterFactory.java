/*
 * Supplies a PerformanceMonitor from FirebaseModule.provideRemoteConfig. The module is asked again
 * on each get(), and null is turned into a NullPointerException.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.performance.PerformanceMonitor;

public final class ReporterFactory implements Factory<PerformanceMonitor> {
  private final FirebaseModule module;

  public ReporterFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public PerformanceMonitor get() {
    return proxyProvideRemoteConfig(module);
  }

  public static PerformanceMonitor proxyProvideRemoteConfig(FirebaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteConfig());
  }
}
