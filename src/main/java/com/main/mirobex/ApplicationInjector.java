/*
 * Static setters, each of which writes one dependency straight into a field of the given
 * MiroBexApplication. There are no checks, so a null argument stores null. A second call
 * overwrites the earlier value.
 */
package com.main.mirobex;

import com.mirobex.features.ujet.domain.HandleUJetPushNotification;
import com.mirobex.features.ujet.domain.HandleUJetSignInRequest;
import com.mirobex.features.ujet.domain.InitializeUJet;

/** Sets MiroBexApplication's injected fields. */
public final class ApplicationInjector {
  /**
   * The private constructor keeps the class from being instantiated; only the static methods are
   * used.
   */
  private ApplicationInjector() {}

  public static void injectStartupSequence(MiroBexApplication instance,
      MiroBexApplication.ApplicationInitializer applicationInitializer) {
    instance.applicationInitializer = applicationInitializer;
  }

  public static void injectHandleUJetPushNotification(MiroBexApplication instance,
      HandleUJetPushNotification handleUJetPushNotification) {
    instance.handleUJetPushNotification = handleUJetPushNotification;
  }

  public static void injectHandleUJetSignInRequest(MiroBexApplication instance,
      HandleUJetSignInRequest handleUJetSignInRequest) {
    instance.handleUJetSignInRequest = handleUJetSignInRequest;
  }

  public static void injectInitializeUJet(MiroBexApplication instance, InitializeUJet initializeUJet) {
    instance.initializeUJet = initializeUJet;
  }
}
