/*
 * Startup step that applies the user's tracking consent to Firebase. Crash collection, messaging
 * auto-init and the FCM token refresh run on every call, whatever the consent. Analytics and
 * performance collection are touched only when the consent from ConsentRepository differs from the
 * flag in FirebaseInitializationState. A grant enables both, sets the flag and grants analytics
 * and ad storage consent. A refusal hands off to FirebaseUninitializer.
 */
package app.startup

import android.content.Context
import analyticsconsent.ConsentSettingsBuilder
import consent.ConsentRepository
import app.performance.PerformanceMonitor
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mirobex.features.ujet.domain.FcmTokenManager
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

class FirebaseInitializer(
   consentRepository: ConsentRepository,
   analytics: FirebaseAnalytics,
   crashlytics: FirebaseCrashlytics,
   messaging: FirebaseMessaging,
   performance: PerformanceMonitor,
   uninitializeFirebase: FirebaseUninitializer,
   firebaseInitializationState: FirebaseInitializationState,
   fcmTokenManager: FcmTokenManager
) : ApplicationInitializer {
   private final val consentRepository: ConsentRepository
   private final val analytics: FirebaseAnalytics
   private final val crashlytics: FirebaseCrashlytics
   private final val messaging: FirebaseMessaging
   private final val performance: PerformanceMonitor
   private final val uninitializeFirebase: FirebaseUninitializer
   private final val firebaseInitializationState: FirebaseInitializationState
   private final val fcmTokenManager: FcmTokenManager

   init {
      this.consentRepository = consentRepository;
      this.analytics = analytics;
      this.crashlytics = crashlytics;
      this.messaging = messaging;
      this.performance = performance;
      this.uninitializeFirebase = uninitializeFirebase;
      this.firebaseInitializationState = firebaseInitializationState;
      this.fcmTokenManager = fcmTokenManager;
   }

   public override fun initialize(context: Context) {
      // Read once; this single value decides the branch below.
      val shouldTrack: Boolean = this.consentRepository.shouldTrack();
      StringBuilder().append("initialize shouldTrack=").append(shouldTrack);
      // Both are enabled even when shouldTrack is false.
      this.crashlytics.setCrashlyticsCollectionEnabled(true);
      this.messaging.setAutoInitEnabled(true);
      this.fcmTokenManager.updateToken();
      // Acts only on a change: shouldTrack true with the flag false enables collection; false with
      // the flag true disables it; true/true and false/false do nothing.
      if (shouldTrack != this.firebaseInitializationState.isInitialized) {
         if (shouldTrack) {
            this.analytics.setAnalyticsCollectionEnabled(true);
            this.performance.setCollectionEnabled(true);
            // Setting the flag makes a later call with the same consent take no action.
            this.firebaseInitializationState.isInitialized = true;
            // Both analytics storage and ad storage are granted together; there is no partial
            // grant here.
            val consent = ConsentSettingsBuilder();
            val granted = FirebaseAnalytics.ConsentStatus.GRANTED;
            consent.setAnalyticsStorage(granted);
            consent.setAdStorage(granted);
            this.analytics.setConsent(consent.build());
         } else {
            this.uninitializeFirebase.disableFirebase();
         }
      }
   }
}
