/*
 * Supplies FirebaseMessaging through FirebaseModule.provideFirebaseMessaging, via either the
 * constructor or create(). No instance is held between calls.
 */
package app.di2;

import com.google.firebase.messaging.FirebaseMessaging;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseMessagingFactory implements Factory<FirebaseMessaging> {
  private final FirebaseModule module;

  public FirebaseMessagingFactory(FirebaseModule module) {
    this.module = module;
  }

  @Override
  public FirebaseMessaging get() {
    return proxyProvideFirebaseMessaging(module);
  }

  public static FirebaseMessagingFactory create(FirebaseModule module) {
    return new FirebaseMessagingFactory(module);
  }

  public static FirebaseMessaging proxyProvideFirebaseMessaging(FirebaseModule instance) {
    // A null from the module becomes a NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseMessaging());
  }
}
