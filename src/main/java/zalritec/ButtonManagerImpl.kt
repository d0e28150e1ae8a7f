/*
 * Implements AuthClient on top of ButtonSdkBridge, with the handled flow recording whether
 * setAppId has initialized the SDK. fetchAuthResult suspends until that flag turns true, then
 * registers a listener and resumes with Success or Failure from its callback. clear only reaches
 * the SDK once initialization has happened. getToken passes any token it gets through checkToken.
 */
package zalritec

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.logging2.Logger2
import app.payment.auth.AuthClient
import app.payment.auth.AuthResult
import app.payment.auth.checkToken
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import vy.b0_2

class ButtonManagerImpl(
    private val context: Context
) : AuthClient {

    // Becomes true once the SDK has been configured with an app id.
    private val handled = MutableStateFlow(false)

    /**
     * Only the first call initializes the SDK; later calls, including ones with a different app
     * id, are ignored.
     */
    override fun setAppId(appId: String) {
        if (!handled.value) {
            ButtonSdkBridge.initialize(context, appId)
            handled.update { true }
        }

    }

    override fun clear() {
        if (handled.value) {
            ButtonSdkBridge.clear(context)
        }
    }

    override fun getToken(): String? {
        return ButtonSdkBridge.attributionToken(context)?.let { checkToken(it) }
    }

    override suspend fun fetchAuthResult(): AuthResult {
        // Suspends until setAppId has run, so a caller that never sets an app id stays waiting
        // here until it is cancelled.
        handled.filter { it }.first()
        return suspendCancellableCoroutine { continuation ->
            ButtonSdkBridge.registerListener(context, object : b0_2 {
                // An exception takes priority over the intent: when one is present, the result is
                // a logged Failure and the intent is discarded.
                override fun a(intent: Intent?, exception: Throwable?) {
                    if (exception != null) {
                        Logger2.instance.logErrorNoProperties(
                            TAG,
                            "handlePostInstallIntent failed with an exception: ${exception.message}"
                        )
                        // The error is returned as a value rather than thrown, so callers must
                        // inspect the AuthResult.
                        continuation.resume(AuthResult.Failure(exception))
                    } else {
                        continuation.resume(AuthResult.Success(intent = intent))
                    }
                }
            })
        }
    }

    override suspend fun handleResult(
        activity: Activity,
       intent: Intent,
    ) {
        ButtonSdkBridge.handleIntent(activity, intent)
    }

    companion object {
        private const val TAG = "ButtonMerchant"
    }
}
