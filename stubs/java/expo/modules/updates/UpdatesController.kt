// Stand-in for expo-updates' UpdatesController (Expo SDK 48/49), which no registry serves as a
// library. Only the member the app calls: it takes the configuration overrides the app passes at
// start (such as updateUrl) and keeps them for the update checks.
package expo.modules.updates

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

class UpdatesController private constructor(private val context: Context) {
    /**
     * Where updates are checked for: the updateUrl override initialize was given, else the
     * manifest's EXPO_UPDATE_URL meta-data (read at each call).
     */
    val updateUrl: Uri?
        get() = (configuration?.get("updateUrl") as? Uri)
            ?: context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("expo.modules.updates.EXPO_UPDATE_URL")?.let(Uri::parse)

    companion object {
        @Volatile
        private var controller: UpdatesController? = null

        /** The controller of the app; initialize must have run. */
        @JvmStatic
        val instance: UpdatesController
            get() = checkNotNull(controller) { "UpdatesController.initialize() has not been called" }

        /** The overrides of the first initialize call; null before it. */
        @Volatile
        var configuration: Map<String, Any>? = null
            private set

        @JvmStatic
        @Synchronized
        fun initialize(context: Context, configuration: Map<String, Any>) {
            if (this.configuration == null) {
                this.configuration = configuration.toMap()
                controller = UpdatesController(context.applicationContext)
            }
        }
    }
}
