package co.lorbemex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public final class UserDataCleaner {

    public static UjetResponseCallback callback;

    /**
     * Clears session fields, the auth token and the stored user name. It then wipes every
     * shared-preferences file whose name starts with co.lorbemex.android, ignoring case, except
     * co.lorbemex.android.data.auth. A missing or empty shared_prefs directory skips the wipe.
     */
    public static void clearUserData(@NonNull Context context) {
        Logger3.logVerbose("Clear user data");
        ContextStore ctx = ServiceProvider.provideUjetContext(context);
        ctx.token = null;
        ctx.sessionId = null;
        ctx.userId = null;
        ctx.customData = null;
        ctx.setSkipSplash(false);

        AuthManager auth = ServiceProvider.provideAuthManager(context);
        auth.invalidateAuthToken();
        auth.preferences.edit().remove("user_name").apply();

        String[] preferences = new File(context.getFilesDir().getParent() + "/shared_prefs/").list();
        if (preferences != null && preferences.length > 0) {
            for (String file : preferences) {
                String name = file.replace(".xml", "");
                if (!name.toLowerCase().startsWith("co.lorbemex.android") || name.equals("co.lorbemex.android.data.auth")) {
                    continue;
                }
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
            }
        }
    }

    /**
     * The callback is cleared only after onFinished returns, so each assignment fires at most once
     * unless onFinished throws.
     */
    public static void invokeCallback() {
        UjetResponseCallback callback = UserDataCleaner.callback;
        if (callback != null) {
            callback.onFinished();
            UserDataCleaner.callback = null;
        }
    }
}
