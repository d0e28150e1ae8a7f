/*
 * A Dagger factory that builds a new UpdatesSchedulerImpl on each get(), from the OTA scheduler
 * and preferences its providers give at that moment. OtaUpdatesScheduler is passed where
 * UpdatesSchedulerImpl takes an UpdatesScheduler, so it must be one.
 */
package app.scheduling;

import android.content.SharedPreferences;
import com.main.mirobex.updates.OtaUpdatesScheduler;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class UpdatesSchedulerFactory implements Factory<UpdatesSchedulerImpl> {
  private final Provider<OtaUpdatesScheduler> schedulerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public UpdatesSchedulerFactory(Provider<OtaUpdatesScheduler> schedulerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.schedulerProvider = schedulerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public UpdatesSchedulerImpl get() {
    // The scheduler provider is read first, then the preferences. Nothing is cached, so each call
    // yields a separate scheduler over whatever preferences the provider returns.
    return new UpdatesSchedulerImpl(schedulerProvider.get(), preferencesProvider.get());
  }

  public static UpdatesSchedulerFactory create(Provider<OtaUpdatesScheduler> schedulerProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new UpdatesSchedulerFactory(schedulerProvider, preferencesProvider);
  }
}
