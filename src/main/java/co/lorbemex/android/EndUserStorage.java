/*
 * Persists the end user and the language choice in a private shared-preferences file. The user is
 * first turned into a string by the Serializer, using EndUser.class, and is then stored under the
 * key end_user.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.enduser.EndUser;
import co.lorbemex.android.commons.libs.uson.Serializer;

public final class EndUserStorage implements Marker2 {

    public static EndUserStorage instance;

    public final SharedPreferences preferences;

    public final Serializer serializer;

    public EndUserStorage(@NonNull Context context, @NonNull Serializer serializer) {
        this.preferences = context.getSharedPreferences("co.lorbemex.android.data.end_user", Context.MODE_PRIVATE);
        this.serializer = serializer;
    }

    public final void saveEndUser(@NonNull EndUser user) {
        String serializedUser = serializer.serialize(user, EndUser.class);
        PreferenceUtils.putString(preferences, "end_user", serializedUser);
    }

    public final void saveLanguage(String lang) {
        // A null language removes the lang key instead of storing a value, so a later read finds
        // no language at all.
        if (lang == null) {
            preferences.edit().remove("lang").apply();
        } else {
            PreferenceUtils.putString(preferences, "lang", lang);
        }
    }
}
