/*
 * Collects one status per ConsentType in a LinkedHashMap, so setting a type again replaces its
 * status but keeps its first-set position in build's order.
 */
package analyticsconsent

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Builds the consent map for FirebaseAnalytics.setConsent; areas left unset keep their state.
 */
class ConsentSettingsBuilder {
    private val settings = LinkedHashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>()

    fun setAnalyticsStorage(status: FirebaseAnalytics.ConsentStatus) {
        settings[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] = status
    }

    fun setAdStorage(status: FirebaseAnalytics.ConsentStatus) {
        settings[FirebaseAnalytics.ConsentType.AD_STORAGE] = status
    }

    /**
     * toMap copies the entries, so later setter calls don't change a map already returned.
     */
    fun build(): Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> = settings.toMap()
}
