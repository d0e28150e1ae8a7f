/*
 * Dagger factory for OtaUpdatesScheduler. It holds a Provider of WorkManager, and each get()
 * builds a new scheduler over whatever WorkManager the provider returns.
 */
package workinfo;

import androidx.work.WorkManager;
import com.main.mirobex.updates.OtaUpdatesScheduler;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class OtaUpdatesSchedulerFactory implements Factory<OtaUpdatesScheduler> {
  private final Provider<WorkManager> workManagerProvider;

  public OtaUpdatesSchedulerFactory(Provider<WorkManager> workManagerProvider) {
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public OtaUpdatesScheduler get() {
    // The provider is read on each get(), not in the constructor, so the WorkManager is resolved
    // only when a scheduler is requested.
    return new OtaUpdatesScheduler(workManagerProvider.get());
  }

  public static OtaUpdatesSchedulerFactory create(Provider<WorkManager> workManagerProvider) {
    return new OtaUpdatesSchedulerFactory(workManagerProvider);
  }
}
