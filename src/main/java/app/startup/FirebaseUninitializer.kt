/*
 * Turns off Firebase analytics and performance collection and denies consent for analytics and ad
 * storage. This happens only while the shared initialization flag is true. The flag is then reset,
 * so later calls do nothing until something sets it back to true.
 */
package app.startup

import analyticsconsent.ConsentSettingsBuilder
import app.performance.PerformanceMonitor
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseUninitializer(
    private val analytics: FirebaseAnalytics,
    private val crashlytics: FirebaseCrashlytics,
    private val messaging: FirebaseMessaging,
    private val performance: PerformanceMonitor,
    private val firebaseInitializationState: FirebaseInitializationState,
) {

    fun disableFirebase() {
        if (firebaseInitializationState.isInitialized) {
            analytics.setAnalyticsCollectionEnabled(false)
            performance.setCollectionEnabled(false)
            // Both storage types are denied in one consent settings object and applied with a
            // single setConsent call.
            val consentSettings = ConsentSettingsBuilder().apply {
                setAnalyticsStorage(FirebaseAnalytics.ConsentStatus.DENIED)
                setAdStorage(FirebaseAnalytics.ConsentStatus.DENIED)
            }.build()
            analytics.setConsent(consentSettings)
            firebaseInitializationState.isInitialized = false
        }
    }
}
