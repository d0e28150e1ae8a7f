/*
 * Maps the device's biometric hardware features from PackageManager to a small integer code.
 */
package co.lorbemex.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object BiometricTypeDetector {
    // Returns 1 for fingerprint, 2 for face, 3 for iris and 4 when none is available
    fun detectBiometricType(context: Context): Int {
        val packageManager = context.packageManager
        // The face and iris feature constants only exist from API 29 (Q), so older devices can
        // only report fingerprint or none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Face is checked first, then iris, then fingerprint. A device that has both face and
            // fingerprint therefore returns 2.
            return when {
                packageManager.hasSystemFeature(PackageManager.FEATURE_FACE) -> {
                    2
                }
                packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS) -> {
                    3
                }
                packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) -> {
                    1
                }
                else -> {
                    4
                }
            }
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return 1
        }
        return 4
    }
}
