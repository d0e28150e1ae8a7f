/*
 * Pattern checks: an email must match the whole string, while a URL only needs to appear somewhere
 * in the text.
 */
package co.lorbemex.android;

import android.util.Patterns;

import androidx.annotation.NonNull;

public final class ValidationUtils {

    public static boolean isValidEmail(@NonNull String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUrl(@NonNull String link) {
        return Patterns.WEB_URL.matcher(link).find();
    }
}
