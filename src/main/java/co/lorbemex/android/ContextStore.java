package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Class for storing ujet context.
 */
public final class ContextStore {
    /**
     * Singleton instance.
     */
    public static ContextStore instance;

    /**
     * Only the skip-splash flag is persisted. The user, token, session and custom data fields live
     * in memory only.
     */
    public final SharedPreferences preferences;

    /**
     * The user ID.
     */
    public String userId;

    /**
     * The user token.
     */
    public String token;

    /**
     * The session id.
     */
    public String sessionId;

    /**
     * The custom data.
     */
    public UjetCustomData customData;

    /**
     * The preferred channel.
     */
    public UjetPreferredChannel preferredChannel;

    public ContextStore(@NonNull Context context) {
        // Private to this app and kept separate from the menu cache files.
        preferences = context.getSharedPreferences("co.lorbemex.android.context", Context.MODE_PRIVATE);
    }

    /**
     * Sets the skip splash screen flag.
     * @param skipSplash True to skip the splash screen.
     */
    public final void setSkipSplash(boolean skipSplash) {
        // apply writes asynchronously, so the new value is readable at once but may not be on disk
        // yet.
        preferences.edit().putBoolean("skip_splash", skipSplash).apply();
    }

    /**
     * Check if the splash screen needs to be skipped.
     * @return True if the splash screen needs to be skipped.
     */
    public final boolean isSkipSplash() {
        // Defaults to showing the splash when nothing has been saved.
        return preferences.getBoolean("skip_splash", false);
    }
}
