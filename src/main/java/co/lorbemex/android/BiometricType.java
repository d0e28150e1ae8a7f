/*
 * Maps biometric codes 1 to 4 to FINGERPRINT, FACE, IRIS and NONE; any other code throws a
 * NullPointerException through throw null.
 */
package co.lorbemex.android;

public final class BiometricType {
    public static String getBiometricTypeName(int biometricType) {
        String name;
        switch (biometricType) {
        case 1:
            name = "FINGERPRINT";
            break;
        case 2:
            name = "FACE";
            break;
        case 3:
            name = "IRIS";
            break;
        case 4:
            name = "NONE";
            break;
        default:
            throw null;
        }

        return name;
    }
}
