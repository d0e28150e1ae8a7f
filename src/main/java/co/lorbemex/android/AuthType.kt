package co.lorbemex.android

/**
 * The way the user can be verified on this device, best first (BiometricAvailability).
 */
enum class AuthType {
    BIOMETRICS, KEYGUARD, NONE
}
