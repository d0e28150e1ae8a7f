/*
 * A Dagger Factory that builds a new FcmTokenManager on every get(). It draws FirebaseMessaging
 * from its provider at that moment, not when the factory is made. create() is a static way to
 * build the factory.
 */
package com.mirobex.features.ujet.domain;

import com.google.firebase.messaging.FirebaseMessaging;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FcmTokenManager_Factory implements Factory<FcmTokenManager> {
  /**
   * The provider is read only inside get().
   */
  private final Provider<FirebaseMessaging> firebaseMessagingProvider;

  public FcmTokenManager_Factory(Provider<FirebaseMessaging> firebaseMessagingProvider) {
    this.firebaseMessagingProvider = firebaseMessagingProvider;
  }

  @Override
  public FcmTokenManager get() {
    return new FcmTokenManager(firebaseMessagingProvider.get());
  }

  public static FcmTokenManager_Factory create(Provider<FirebaseMessaging> firebaseMessagingProvider) {
    return new FcmTokenManager_Factory(firebaseMessagingProvider);
  }
}
