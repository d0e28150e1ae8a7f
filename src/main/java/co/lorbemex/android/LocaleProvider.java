/*
 * Reads the first locale of a context's resource configuration and can replace it, either from a
 * Locale or from a language tag. It reports whether a change was applied.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Mechanism for setting or getting current Locale.
 */
public final class LocaleProvider {

    @NonNull
    public static Locale getCurrentLocale(@NonNull Context currentContext) {
        // getLocales() lists locales in preference order, and index 0 is the primary one.
        return currentContext.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean setLocale(@NonNull Context currentContext, @NonNull Locale requestedLocale) {

        Locale currentLocale = getCurrentLocale(currentContext);
        // Locale.equals compares all fields. For example, "en" and "en-US" differ, so switching
        // between them still triggers an update.
        if (currentLocale.equals(requestedLocale)) {
            // False means nothing was changed because the locale already matched.
            return false;
        }

        Configuration config = new Configuration();
        config.setLocale(requestedLocale);
        currentContext.getResources().updateConfiguration(config, currentContext.getResources().getDisplayMetrics());

        Logger2.logDebug("Updated locale to %s in %s", requestedLocale, currentContext);
        return true;
    }

    public static boolean setLocale(@NonNull Context currentContext, @NonNull String requestTag) {
        // For example, "fr-CA" becomes the French (Canada) locale, which is then passed to the
        // Locale overload.
        Locale requestedLocale = Locale.forLanguageTag(requestTag);
        if (requestedLocale == null) {
            return false;
        } else {
            return setLocale(currentContext, requestedLocale);
        }
    }
}
