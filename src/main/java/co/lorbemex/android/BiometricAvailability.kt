/*
 * Reports how the device can authenticate the user, checking weak biometrics first, then a
 * device-credential confirmation intent from KeyguardManager, and otherwise none;
 * availableAuthType picks the first that works and isAuthAvailable is true for anything but NONE.
 */
package co.lorbemex.android

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent

import androidx.biometric.BiometricManager

class BiometricAvailability {
    var context: Context

    constructor(context: Context) {
        // Only the application context is kept, not the caller's context.
        this.context = context.applicationContext
    }

    val isBiometricAvailable: Boolean
        get() {
            val currentType: Int = BiometricTypeDetector.detectBiometricType(context)
            Logger.logDebug("Available biometric type is: %s", BiometricType.getBiometricTypeName(currentType))
            val canAuthenticate: Int = BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            // Only BIOMETRIC_SUCCESS counts; the detected biometric type is logged but never
            // changes the result.
            return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
        }

    val availableAuthType: AuthType
        get() = if (isBiometricAvailable) {
            AuthType.BIOMETRICS
        } else if (isKeyguardAvailable) {
            AuthType.KEYGUARD
        } else {
            AuthType.NONE
        }

    /**
     * KeyguardManager returns no confirm-credential intent when no secure lock is set, so that
     * case, or a missing service, counts as unavailable.
     */
    val isKeyguardAvailable: Boolean
        get() = createKeyguardIntent() != null

    fun isAuthAvailable(): Boolean {
        val authType: AuthType = availableAuthType
        return authType !== AuthType.NONE
    }

    fun createKeyguardIntent(): Intent? {
        val km: KeyguardManager? =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        return km?.createConfirmDeviceCredentialIntent(null, null)
    }
}
