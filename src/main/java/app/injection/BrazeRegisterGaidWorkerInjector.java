/*
 * Static setters that fill a BrazeRegisterGaidWorker's braze and advertisingManager fields after
 * it is built. Each setter writes one field directly, so those fields must be public, and the two
 * calls can run in either order.
 */
package app.injection;

import app.ads.AdvertisingIdSource;
import com.braze.Braze;
import com.main.mirobex.data.source.schedule.BrazeRegisterGaidWorker;

public final class BrazeRegisterGaidWorkerInjector {
  private BrazeRegisterGaidWorkerInjector() {
  }

  public static void injectBraze(BrazeRegisterGaidWorker instance, Braze braze) {
    instance.braze = braze;
  }

  public static void injectAdvertisingManager(BrazeRegisterGaidWorker instance,
      AdvertisingIdSource advertisingManager) {
    instance.advertisingManager = advertisingManager;
  }
}
