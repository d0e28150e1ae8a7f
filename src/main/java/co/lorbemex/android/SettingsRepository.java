/*
 * Requests company settings, delivered through a callback, and saves a given settings object.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public interface SettingsRepository {

    void requestSettings(@NonNull ResultCallback<CompanySettings> callback);

    void saveSettings(@NonNull CompanySettings company);
}
