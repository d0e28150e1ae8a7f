/*
 * Confirms the device owner for a smart-action verification request. It tries a biometric prompt
 * first and falls back to the device credential screen after repeated failures, on lockout, or
 * when biometrics aren't the available type. Success is then reported to the server for the
 * ongoing communication. The failure count lives in private shared preferences and is wiped
 * whenever a verification starts or clears, so it only counts the current attempt. Callers begin
 * with startBiometrics. The prompt callback and the credential result end either in
 * sendBiometricsVerification or in cancelVerification plus clearVerificationState, which resets
 * verificationInProgress.
 */
package co.lorbemex.android

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.data.LocalRepository

class BiometricVerifier internal constructor(private val context: Context,
                                             private val localRepository: LocalRepository,
                                             private val apiManager: UjetApi,
                                             fragment: Fragment) {
    private val preferences = context.getSharedPreferences(VERIFICATION_PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Created on first use, so the prompt helper is only built when biometrics are actually shown.
     */
    private val verifierLazy by lazy {
        BiometricPromptHelper(
            context,
            fragment,
            BiometricCallback()
        )
    }
    private val verificationManager = BiometricAvailability(context)
    /**
     * Read once at construction; this instance keeps that value even if the device setup changes
     * later.
     */
    private val availableVerificationType = verificationManager.availableAuthType
    /**
     * Never reset once true, so later startBiometrics calls on this instance skip the check and
     * only clear the ongoing smart action.
     */
    private var biometricSucceeded = false
    /**
     * AndroidX only accepts launcher registration before the fragment reaches the created state,
     * so this object must be built during the fragment's initialization.
     */
    private val keyguardLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            onKeyguardResult(activityResult)
        }
    var verificationInProgress = false
        private set

    val failedCount: Int
        get() = preferences.getInt(FAILED_COUNT, 0)

    fun cancelVerification() {
        val requestType = "verification"
        if (localRepository.isOngoingSmartActionAgentRequest) {
            PhotoAnalytics.sendInSessionSmartActionStatus(apiManager, localRepository, requestType, "canceled")
        } else {
            PhotoAnalytics.cancelSmartAction(requestType)
        }
    }

    fun sendBiometricsVerification() {
        Logger.logDebug("Sending biometrics verification")
        val communication = localRepository.getOngoingCommunication()
        // With no ongoing communication there is no server call to make, so success is announced
        // with a local broadcast and the state is cleared.
        if (communication == null) {
            val intent = Intent("co.lorbemex.broadcast.smart_action.verify")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            clearVerificationState()
            return
        }

        // A stored id of zero or less means no specific request, so the payload carries null.
        val requestId = if (localRepository.getOngoingSmartActionId() > 0) {
            localRepository.getOngoingSmartActionId()
        } else {
            null
        }
        // Every outcome ends in clearVerificationState; only non-200 codes and transport failures
        // report a failed status.
        apiManager.verifyCommunication(communication.type, communication.id, SmartActionPayload(requestId), object : ResponseCallback<VerificationResponse> {
            override fun onResponse(httpRequest: HttpRequest, response: HttpResult<VerificationResponse>) {
                val code = response.statusCode
                if (code == 200) {
                    Logger.logInfo("Verified")
                } else {
                    Logger.logWarning("Verify failed with code : %d", code)
                    PhotoAnalytics.sendInSessionSmartActionStatus(apiManager, localRepository, "verification", "failed")
                }
                clearVerificationState()
            }

            override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
                Logger.logWarning(throwable, "Verify failed")
                PhotoAnalytics.sendInSessionSmartActionStatus(apiManager, localRepository, "verification", "failed")
                clearVerificationState()
            }
        })
    }

    fun startBiometrics() {
        if (biometricSucceeded) {
            localRepository.clearOngoingSmartAction()
            return
        }
        Logger.logDebug("Start biometrics")
        verificationInProgress = true
        // Wipes the stored failed count, so the check below sees 0 and the prompt is used whenever
        // biometrics are the available type.
        preferences.edit().clear().apply()
        if (availableVerificationType == AuthType.BIOMETRICS && failedCount < 1) {
            verifierLazy.run { prompt.authenticate(promptInfo) }
        } else if (verificationManager.isKeyguardAvailable) {
            keyguardLauncher.launch(verificationManager.createKeyguardIntent())
        } else {
            Toast.makeText(context, R.string.ujet_verification_no_verification_method_android, Toast.LENGTH_LONG).show()
            Logger.logWarning("No identification method available")
        }
    }

    private fun incrementFailedCount() {
        preferences.edit().putInt(FAILED_COUNT, failedCount + 1).apply()
    }

    fun clearVerificationState() {
        localRepository.clearOngoingSmartAction()
        preferences.edit().clear().apply()
        verificationInProgress = false
    }

    private fun onKeyguardResult(activityResult: ActivityResult) {
        // Success is treated like a biometric match; any other result code, including a back
        // press, cancels and clears.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            Logger.logDebug("onKeyguardResult")
            biometricSucceeded = true
            sendBiometricsVerification()
        } else {
            Logger.logWarning("Failed keyguard identification")
            cancelVerification()
            clearVerificationState()
        }
    }

    @TargetApi(23)
    private inner class BiometricCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // Error codes other than those listed take no action here.
            when (errorCode) {
                BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                    Logger.logWarning("Biometrics canceled")
                    cancelVerification()
                    clearVerificationState()
                }
                // Lockout switches to the device credential screen when one exists; otherwise it
                // only shows the system message.
                BiometricPrompt.ERROR_LOCKOUT -> {
                    Logger.logWarning(errString.toString())
                    if (verificationManager.isKeyguardAvailable) {
                        keyguardLauncher.launch(verificationManager.createKeyguardIntent())
                    } else {
                        Toast.makeText(context, errString.toString(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            incrementFailedCount()
            // The count was reset at start and only grows here. The first miss gives 1 and lets
            // the prompt retry. The second gives 2 and switches to the device credential screen.
            if (failedCount > 1) {
                if (verificationManager.isKeyguardAvailable) {
                    keyguardLauncher.launch(verificationManager.createKeyguardIntent())
                } else {
                    Logger.logWarning("Failed biometric verification")
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            biometricSucceeded = true
            Logger.logInfo("Biometric verification successful")
            sendBiometricsVerification()
        }
    }

    companion object {
        private const val VERIFICATION_PREFERENCES = "co.lorbemex.android.verification"

        private const val FAILED_COUNT = "failed_count"
    }
}
