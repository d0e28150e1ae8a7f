/*
 * Member injector that gives an already built UpdatesWorker its UpdateSource by assigning the
 * updatesFetcher field.
 */
package workinfo;

import app.update.UpdateSource;
import com.main.mirobex.updates.UpdatesWorker;

public final class UpdatesWorkerInjector {
  private UpdatesWorkerInjector() {
  }

  public static void injectUpdatesFetcher(UpdatesWorker instance, UpdateSource updatesFetcher) {
    instance.updatesFetcher = updatesFetcher;
  }
}
