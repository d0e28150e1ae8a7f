package ota

import android.content.SharedPreferences
import androidx.core.content.edit

class OverAirUpdatesPreferences(private val sharedPrefs: SharedPreferences) {
  fun getUrl(): String? = sharedPrefs.getString("over_air_updates_url", null)
  fun setUrl(url: String?) {
    // A null URL removes the key, so getUrl then returns null.
    sharedPrefs.edit { url?.let { putString("over_air_updates_url", url) } ?: remove("over_air_updates_url") }
  }
}
