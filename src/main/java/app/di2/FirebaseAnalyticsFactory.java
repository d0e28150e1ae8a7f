/*
 * Supplies FirebaseAnalytics from FirebaseModule.provideFirebaseAnalytics. get() re-reads the
 * module each time, and checkNotNullFromProvides rejects null with a NullPointerException.
 */
package app.di2;

import com.google.firebase.analytics.FirebaseAnalytics;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final FirebaseModule module;

  public FirebaseAnalyticsFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAnalytics get() {
    return proxyProvideFirebaseAnalytics(module);
  }

  public static FirebaseAnalytics proxyProvideFirebaseAnalytics(FirebaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseAnalytics());
  }
}
