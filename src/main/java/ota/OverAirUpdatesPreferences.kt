package ota

import android.content.SharedPreferences
import androidx.core.content.edit

class OverAirUpdatesPreferences(private val sharedPrefs: SharedPreferences) {
  var url: String?
    get() = sharedPrefs.getString("over_air_updates_url", null)
    set(url) {
      // A null URL removes the key, so reading url then gives null.
      sharedPrefs.edit { url?.let { putString("over_air_updates_url", url) } ?: remove("over_air_updates_url") }
    }
}
