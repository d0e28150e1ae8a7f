/*
 * Static setters that each write one dependency into a field of MainActivity.
 */
package app.activity;

import analytics.lifecycle.SessionTracker;
import app.payment.auth.AuthClient;
import com.main.mirobex.MainActivity;
import ow.DelayedJobScheduler;

/** Sets MainActivity's injected fields. */
public final class MainActivityInjector {
  private MainActivityInjector() {}

  /**
   * Go by the field assigned, not the method name: this sets delayedJobScheduler, the next sets
   * datadogListener, and injectAuthClient sets buttonManager.
   */
  public static void injectButtonManager(MainActivity instance, DelayedJobScheduler delayedJobScheduler) {
    instance.delayedJobScheduler = delayedJobScheduler;
  }

  public static void injectSessionTracker(MainActivity instance, SessionTracker sessionTracker) {
    instance.datadogListener = sessionTracker;
  }

  public static void injectAuthClient(MainActivity instance, AuthClient authClient) {
    instance.buttonManager = authClient;
  }
}
