/*
 * A Dagger factory that builds a new DelayedJobScheduler on every get(). It reads the WorkManager
 * from its provider at that call, not when the factory is built.
 */
package app.injection;

import androidx.work.WorkManager;
import dagger.internal.Factory;
import javax.inject.Provider;
import ow.DelayedJobScheduler;

/** Builds MainActivity's DelayedJobScheduler over the app's WorkManager. */
public final class ButtonManagerModule_Companion_CreateFactory implements Factory<DelayedJobScheduler> {
  private final Provider<WorkManager> workManagerProvider;

  public ButtonManagerModule_Companion_CreateFactory(Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public DelayedJobScheduler get() {
    // Nothing is cached here, so two get() calls give two schedulers. Any sharing has to come from
    // whatever wraps this factory.
    return new DelayedJobScheduler(workManagerProvider.get());
  }

  /**
   * The static create() only wraps the provider; the provider is not read until get() runs.
   */
  public static ButtonManagerModule_Companion_CreateFactory create(Provider<WorkManager> workManagerProvider) {
    return new ButtonManagerModule_Companion_CreateFactory(workManagerProvider);
  }
}
