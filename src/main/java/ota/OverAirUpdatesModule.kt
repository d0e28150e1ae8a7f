/*
 * Serves a React Native module that reads and writes the over-the-air updates URL. Both calls run
 * on the Default dispatcher and report only through the PromiseCallback, which is resolved on
 * success or rejected with any Throwable.
 */
package ota

import android.webkit.URLUtil
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.ota.GetUpdatesUrlResponse
import com.mirobex.reactnative.ota.OverAirUpdatesModuleDelegate
import com.mirobex.reactnative.ota.OverAirUpdatesParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import react.promise.PromiseCallback

class OverAirUpdatesModule(
  context: ReactApplicationContext,
  private val preferences: OverAirUpdatesPreferences
) : OverAirUpdatesModuleSpec {
  private val delegate = OverAirUpdatesModuleDelegate(this, context)
  val nativeModule: NativeModule
    get() = delegate

  override suspend fun getUpdatesUrl(api: PromiseCallback<GetUpdatesUrlResponse>) {
    withContext(Dispatchers.Default) {
      try {
        // Stored override first, otherwise the URL configured in expo-updates
        val url = preferences.url.takeUnless {
          it.isNullOrBlank()
        } ?: expo.modules.updates.UpdatesController.instance.updateUrl?.toString()
        api.resolve(GetUpdatesUrlResponse(url))
      } catch (e: Throwable) {
        api.reject(e)
      }
    }
  }

  override suspend fun setUpdatesUrl(
    params: OverAirUpdatesParams,
    api: PromiseCallback<ArgumentsMapFactory>
  ) {
    withContext(Dispatchers.Default) {
      try {
        val url = params.expoUpdatesUrl
        // A null or blank URL is allowed. Any other URL that fails the check throws
        // IllegalArgumentException, which is caught below and rejected.
        require(url.isNullOrBlank() || URLUtil.isValidUrl(url)) { "Url is invalid" }

        // A blank URL clears the stored override
        preferences.url = url?.ifBlank { null }
        api.resolve(ArgumentsMapFactory)
      } catch (e: Throwable) {
        api.reject(e)
      }
    }
  }
}
