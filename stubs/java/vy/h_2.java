// Stand-in for the affiliate attribution SDK (not served). It keeps the app id and the attribution token of the
// last incoming link (its "token" query parameter) in its own preferences; the deferred deep link after install
// needs the attribution service, so the listener hears that there is none.
package vy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class h_2 {
    private h_2() {}

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("attribution_sdk", Context.MODE_PRIVATE);
    }

    /** Forgets the app id and the token. */
    public static void b(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** Configures the SDK with the app id. */
    public static void c(Context context, String appId) {
        prefs(context).edit().putString("app_id", appId).apply();
    }

    /** The attribution token of the last tracked link, or null. */
    public static String e(Context context) {
        return prefs(context).getString("token", null);
    }

    /** Asks for the link the app was installed from. */
    public static void h(Context context, b0_2 listener) {
        listener.a(null, null);
    }

    /** Tracks an incoming link; one that carries a token replaces the stored token. */
    public static void i(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String token = data == null || data.isOpaque() ? null : data.getQueryParameter("token");
        if (token != null && prefs(context).contains("app_id")) {
            prefs(context).edit().putString("token", token).apply();
        }
    }
}
