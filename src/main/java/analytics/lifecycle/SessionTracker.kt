/*
 * Ties Datadog user identity to the auth repository's current user id, and holds back error
 * reporting until RUM is registered and the app is displayed. The identity is pushed once at
 * construction and can be re-synced or cleared later; each report call starts its own polling
 * subscription.
 */
package analytics.lifecycle

import app.auth.AuthRepository
import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumErrorSource
import com.datadog.android.rum.RumMonitor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SessionTracker(private val authRepository: AuthRepository) {

    val userId: String? get() = authRepository.userId
    val RumMonitor.applicationDisplayed: Boolean get() = isApplicationDisplayed(this)
    /**
     * Short-circuiting means GlobalRum.get() is reached only after isRegistered() returns true.
     */
    val isReportingAllowed get() = Datadog.isInitialized() && GlobalRum.isRegistered() && GlobalRum.get().applicationDisplayed

    init {
        syncUserIdentity()
    }

    fun syncUserIdentity() {
        GlobalRum.addAttribute("usr.id", userId)
        Datadog.setUserInfo(userId)
    }

    // Checks once a second, for at most the timeout, whether reporting is possible and then sends the error once.
    fun reportWhenForeground(message: String, throwable: Throwable? = null) {
        // Check errors count as false; if no true arrives within 30 ticks, firstOrError fails and
        // the empty handler silently drops the report.
        Observable
            .interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map { isReportingAllowed }
            .onErrorReturnItem(false)
            .take(REPORTING_FOREGROUND_TIMEOUT_SECONDS)
            .skipWhile { !it }
            .firstOrError()
            .subscribe({ GlobalRum.get().addError(message, RumErrorSource.SOURCE, throwable, emptyMap<String, Any>()) }, {})
    }

    fun clearUserIdentity() {
        GlobalRum.removeAttribute("usr.id")
        Datadog.setUserInfo()
    }

    companion object {
        private const val REPORTING_FOREGROUND_TIMEOUT_SECONDS = 30L
    }
}
