/*
 * Stores CompanySettings as serialized text under the key "company" in a private SharedPreferences
 * file and keeps a copy in memory. getInstance shares one instance through a weak reference and
 * builds a new one once the old one has been collected. requestSettings answers from memory, then
 * from preferences, and otherwise calls onEmpty. saveSettings writes the settings and then caches
 * them.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.Serializer;

import java.lang.ref.WeakReference;

public final class CompanyStorage implements SettingsRepository {

    /**
     * Because the reference is weak, the shared instance can be collected when no caller holds it.
     * The next getInstance then builds a fresh one with an empty memory cache.
     */
    public static WeakReference<CompanyStorage> instance;

    @NonNull
    public SharedPreferences preferences;

    @NonNull
    public Serializer serializer;

    /**
     * Null until settings are loaded from preferences or saved.
     */
    public CompanySettings company;

    public CompanyStorage(@NonNull Context context, @NonNull Serializer serializer) {
        preferences = context.getSharedPreferences("co.lorbemex.android.data.company", Context.MODE_PRIVATE);
        this.serializer = serializer;
    }

    public static CompanyStorage getInstance(@NonNull Context context, @NonNull Serializer serializer) {
        CompanyStorage companyStorage = null;
        // The field is null until the first getInstance call, and get() returns null once the
        // instance has been collected.
        if (instance != null) {
            companyStorage = instance.get();
        }
        if (companyStorage == null) {
            companyStorage = new CompanyStorage(context, serializer);
            instance = new WeakReference<>(companyStorage);
        }
        return companyStorage;
    }

    @Override
    public void requestSettings(@NonNull ResultCallback<CompanySettings> callback) {
        if (company != null) {
            callback.onResult(company);
        } else {
            // A missing key gives null here, and that value is passed to deserialize.
            String settingsJson = preferences.getString("company", null);
            CompanySettings settings = serializer.deserialize(settingsJson, CompanySettings.class);
            // Any null result from deserialize ends in onEmpty, and the memory cache stays null,
            // so the next request reads preferences again.
            if (settings != null) {
                // Caching here lets later requests skip reading preferences.
                company = settings;
                callback.onResult(settings);
            } else {
                callback.onEmpty();
            }
        }
    }

    @Override
    public void saveSettings(@NonNull CompanySettings company) {
        String companyJson = serializer.serialize(company, CompanySettings.class);
        PreferenceUtils.putString(preferences, "company", companyJson);
        // The cache is updated after the write, so later requests return this same object without
        // reading it back.
        this.company = company;
    }
}
