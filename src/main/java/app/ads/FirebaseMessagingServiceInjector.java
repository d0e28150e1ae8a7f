/*
 * Static setters that write a Braze instance and a SetUJetFcmToken use case into the same-named
 * fields of the messaging service; the private constructor keeps the class uninstantiated.
 */
package app.ads;

import com.braze.Braze;
import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService;
import com.mirobex.features.ujet.domain.SetUJetFcmToken;

public final class FirebaseMessagingServiceInjector {
  private FirebaseMessagingServiceInjector() {
  }

  public static void injectBraze(MiroBexFirebaseMessagingService instance, Braze braze) {
    instance.braze = braze;
  }

  public static void injectSetUJetFcmToken(MiroBexFirebaseMessagingService instance,
      SetUJetFcmToken setUJetFcmToken) {
    instance.setUJetFcmToken = setUJetFcmToken;
  }
}
