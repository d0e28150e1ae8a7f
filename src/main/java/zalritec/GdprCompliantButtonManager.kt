/*
 * Wraps ButtonManagerImpl and gates token access and intent handling on marketing consent from
 * ConsentRepository. setAppId and clear pass through regardless of consent. getToken logs and
 * returns null without consent. fetchAuthResult and handleResult watch consent changes for up to
 * five minutes and only reach the wrapped manager once consent is granted; otherwise they use
 * hasMarketingConsent() as the fallback, and that value is read before the wait starts.
 */
package zalritec

import android.app.Activity
import android.content.Intent
import app.logging2.Logger2
import app.payment.auth.AuthClient
import app.payment.auth.AuthResult
import consent.ConsentRepository
import consent.ConsentType
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.minutes

class GdprCompliantButtonManager(
    private val buttonManager: ButtonManagerImpl,
    private val consentRepository: ConsentRepository
) : AuthClient {

    override fun setAppId(appId: String) {
        buttonManager.setAppId(appId)
    }

    override fun clear() {
        buttonManager.clear()
    }

    override fun getToken(): String? {
        if (!hasMarketingConsent()) {
            Logger2.instance.logErrorNoProperties(
                TAG,
                "failed to get Attribution Token, GDPR opt out"
            )
            return null
        }
        return buttonManager.getToken()
    }

    override suspend fun fetchAuthResult(): AuthResult {
        // The map discards the emitted value and re-reads the repository, so the filter passes
        // only when hasMarketingConsent() is true at emission time.
        return if (
            consentRepository.observe(ConsentType.Marketing)
                .map { hasMarketingConsent() }
                .filter { it }
                .firstOrDefaultIfTimeout(
                    5.minutes.inWholeMilliseconds,
                    hasMarketingConsent()
                )
        ) {
            buttonManager.fetchAuthResult()
        } else {
            Logger2.instance.logErrorNoProperties(
                TAG,
                "failed to handle post install url, GDPR opt out"
            )
            // An opt-out is reported as Success with a null intent rather than as Failure, so
            // callers see no post-install intent instead of an error.
            AuthResult.Success(null)
        }
    }

    /**
     * Every consent check in this class goes through here, including the checks inside the flow
     * pipelines above.
     */
    internal fun hasMarketingConsent(): Boolean {
        return consentRepository.hasMarketingConsent()
    }

    override suspend fun handleResult(
        activity: Activity,
        intent: Intent,
    ) {
        // This is the same consent gate as in fetchAuthResult. Without consent the intent is
        // logged and dropped rather than handed to the SDK.
        if (
            consentRepository.observe(ConsentType.Marketing)
                .map { hasMarketingConsent() }
                .filter { it }
                .firstOrDefaultIfTimeout(
                    5.minutes.inWholeMilliseconds,
                    hasMarketingConsent()
                )
        ) {
            buttonManager.handleResult(activity, intent)
        } else {
            Logger2.instance.logErrorNoProperties(
                TAG,
                "failed to track url, GDPR opt out"
            )
        }
    }

    companion object {
        private const val TAG = "ButtonMerchant"
    }
}
