/*
 * Stores plain strings in SharedPreferences, and objects as Gson JSON strings under the same keys.
 * Writes use apply(), which updates memory at once and writes to disk in the background.
 */
package app.norsavel.di;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.snapchat.kit.sdk.core.security.KeyValueStore;

public final class SharedPreferencesKeyValueStore implements KeyValueStore {

  public final SharedPreferences preferences;
  public final Gson gson;

  public SharedPreferencesKeyValueStore(SharedPreferences preferences, Gson gson) {
    this.preferences = preferences;
    this.gson = gson;
  }

  @Override
  public void putString(@NonNull String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  @Override
  public String getString(@NonNull String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  @Override
  public void clearEntry(@NonNull String key) {
    preferences.edit().remove(key).apply();
  }

  @Override
  public void put(@NonNull String key, Object value) {
    final String serialized = gson.toJson(value);
    putString(key, serialized);
  }

  @Override
  public <T> T get(@NonNull String key, Class<T> type) {
    final String serialized = getString(key, null);

    if (serialized == null) {
      return null;
    }
    try {
      return gson.fromJson(serialized, type);
    } catch (JsonParseException e) {
      // A stored string that cannot be parsed as the requested type is deleted and treated as
      // missing, so later reads return null without parsing it again.
      clearEntry(key);
      return null;
    }
  }
}
