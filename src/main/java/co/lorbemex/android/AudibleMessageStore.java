/*
 * Caches translated strings for one language in private SharedPreferences as JSON. post overwrites
 * the language and the JSON together. fetch returns the cached strings only when the requested
 * language matches the stored one, and reports empty otherwise.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.Serializer;

import java.lang.ref.WeakReference;

public final class AudibleMessageStore implements NetworkApi {

    // audible message store instance
    public static WeakReference<AudibleMessageStore> instanceRef;

    @NonNull
    public final SharedPreferences preferences;

    @NonNull
    public final Serializer serializer;

    public AudibleMessageStore(@NonNull Context context, @NonNull Serializer serializer) {
        this.serializer = serializer;

        preferences = context.getSharedPreferences("co.lorbemex.android.data.audible_message", Context.MODE_PRIVATE);
    }

    @Override
    public final void request(@NonNull String lang, int menuItemId, @NonNull ResultCallback<CallWaitingConfig> callback) {
    }

    @Override
    public final void fetch(@NonNull String lang, @NonNull ResultCallback<TranslatedStrings> callback) {
        String storedLang = preferences.getString("lang", null);
        // A missing stored language and a different one both count as a miss: strings cached for
        // en and requested for fr report empty.
        if (!lang.equals(storedLang)) {
            callback.onEmpty();
            return;
        }

        String json = preferences.getString("audible_messages", null);
        TranslatedStrings strings = serializer.deserialize(json, TranslatedStrings.class);

        // A null result from the serializer is treated as an empty cache.
        if (strings != null) {
            callback.onResult(strings);
        } else {
            callback.onEmpty();
        }
    }

    @Override
    public final void post(@NonNull String lang, @NonNull TranslatedStrings strings) {
        String json = serializer.serialize(strings);

        // Both keys go in one edit so the language and the strings stay paired; apply updates
        // memory at once and writes to disk asynchronously.
        preferences.edit()
                .putString("lang", lang)
                .putString("audible_messages", json)
                .apply();
    }
}
