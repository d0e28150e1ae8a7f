package co.lorbemex.android;

import android.content.SharedPreferences;

public class PrefixedPreferences {

    public SharedPreferences preferences;

    public String keyPrefix;

    public PrefixedPreferences(SharedPreferences preferences, String namespace) {
        this.preferences = preferences;
        // Every key gets a namespace prefix. For example, namespace call and key x give
        // co.lorbemex.android.call.x.
        this.keyPrefix = String.format("co.lorbemex.android.%s.", namespace);
    }

    public final void saveInt(String what, int value) {
        preferences.edit().putInt(keyPrefix + what, value).apply();
    }

    public final void saveExpectedConnectTime(long tms) {
        preferences.edit().putLong(keyPrefix + "expected_connect_time", tms).apply();
    }
}
