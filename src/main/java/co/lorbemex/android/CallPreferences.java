package co.lorbemex.android;

import android.content.SharedPreferences;

import co.lorbemex.android.commons.libs.uson.Uson;

public final class CallPreferences extends PrefixedPreferences {

    public CallPreferences(SharedPreferences sp, Uson converter) {
        super(sp, "call");
    }

    /**
     * Prefers the prefixed key and falls back to the unprefixed co.lorbemex.android.callWaitTime key.
     * Returns 0 when neither is stored.
     */
    public final int getCallWaitTime() {
        SharedPreferences sharedPreferences;
        String key;
        if (preferences.contains(keyPrefix + "call_wait_time")) {
            sharedPreferences = preferences;
            key = keyPrefix + "call_wait_time";
        } else {
            sharedPreferences = preferences;
            key = "co.lorbemex.android.callWaitTime";
        }
        return sharedPreferences.getInt(key, 0);
    }

}
