package app.scheduling

import android.content.Context
import android.content.pm.PackageManager
import app.update.Failure
import app.update.Idle
import app.update.ManifestContainer
import app.update.UpdateInfo
import app.update.UpdateSource
import app.update.UpdateState
import expo.modules.updates.UpdatesController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Checks the configured updates URL for a newer OTA update (expo-updates protocol: a JSON manifest
 * with an id and a launch asset) and downloads its launch asset into the app's files. The id of
 * the last downloaded update is kept, so the same update is never fetched twice; a downloaded
 * update stays pending until the app launches it.
 */
class UpdatesFetcher(private val context: Context) : UpdateSource {

    private val client by lazy { OkHttpClient() }

    private val preferences by lazy { context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }

    override suspend fun checkForUpdate(): UpdateState = fetchNewManifest { UpdateInfo(ManifestContainer(it.toString())) }

    override suspend fun installUpdate(): UpdateState = fetchNewManifest { manifest ->
        val launchAsset = manifest.getJSONObject("launchAsset")
        val id = manifest.getString("id")
        val file = File(context.filesDir, "$UPDATES_DIRECTORY/$id/${launchAsset.optString("key", "bundle")}")
        download(launchAsset.getString("url"), file)
        preferences.edit()
            .putString(KEY_LAST_UPDATE, id)
            .putString(KEY_PENDING_UPDATE, file.path)
            .apply()
        UpdateInfo(ManifestContainer(manifest.toString()))
    }

    override suspend fun hasPendingUpdate(): Boolean =
        preferences.getString(KEY_PENDING_UPDATE, null)?.let { File(it).exists() } ?: false

    /**
     * Idle when the server has no update for this runtime or offers the one already downloaded;
     * any error becomes a Failure.
     */
    private suspend fun fetchNewManifest(onNew: (JSONObject) -> UpdateState): UpdateState =
        withContext(Dispatchers.IO) {
            try {
                val url = UpdatesController.instance.updateUrl ?: throw IOException("No updates URL configured")
                val request = Request.Builder()
                    .url(url.toString())
                    .header("expo-protocol-version", "1")
                    .header("expo-platform", "android")
                    .header("expo-runtime-version", runtimeVersion())
                    .header("accept", "application/expo+json,application/json")
                    .build()
                client.newCall(request).execute().use { response ->
                    if (response.code == 204) return@withContext Idle
                    if (!response.isSuccessful) throw IOException("Manifest request failed: ${response.code}")
                    val manifest = JSONObject(response.body!!.string())
                    if (manifest.getString("id") == preferences.getString(KEY_LAST_UPDATE, null)) Idle else onNew(manifest)
                }
            } catch (e: Exception) {
                Failure(e)
            }
        }

    private fun download(url: String, file: File) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Asset download failed: ${response.code}")
            file.parentFile?.mkdirs()
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
    }

    private fun runtimeVersion(): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(RUNTIME_VERSION_KEY)?.toString()
            ?: context.packageManager.getPackageInfo(context.packageName, 0).versionName
            ?: "1"

    companion object {
        private const val PREFERENCES = "expo_updates_fetcher"
        private const val KEY_LAST_UPDATE = "last_update_id"
        private const val KEY_PENDING_UPDATE = "pending_update_path"
        private const val UPDATES_DIRECTORY = ".expo-internal"
        private const val RUNTIME_VERSION_KEY = "expo.modules.updates.EXPO_RUNTIME_VERSION"
    }
}
