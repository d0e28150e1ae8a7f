/*
 * Supplies FirebaseCrashlytics from FirebaseModule.provideCrashlytics. Each get() asks the module
 * again, and a null result is rejected with a NullPointerException.
 */
package app.di2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseCrashlyticsFactory implements Factory<FirebaseCrashlytics> {
  private final FirebaseModule module;

  public FirebaseCrashlyticsFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseCrashlytics get() {
    return proxyProvideCrashlytics(module);
  }

  public static FirebaseCrashlytics proxyProvideCrashlytics(FirebaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCrashlytics());
  }
}
