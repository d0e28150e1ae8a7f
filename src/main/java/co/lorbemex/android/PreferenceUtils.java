/*
 * Writes one string preference through an editor with apply(), which updates memory at once and
 * persists in the background; a null value removes the key.
 */
package co.lorbemex.android;

import android.content.SharedPreferences;

public final class PreferenceUtils {

  public static void putString(final SharedPreferences preferences, final String key, String value) {
    preferences.edit().putString(key, value).apply();
  }
}
