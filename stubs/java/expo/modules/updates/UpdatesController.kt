// Stand-in for expo-updates' UpdatesController (Expo SDK 48/49), which no registry serves as a
// library. Only the member the app calls: it takes the configuration overrides the app passes at
// start (such as updateUrl) and keeps them for the update checks.
package expo.modules.updates

import android.content.Context

class UpdatesController private constructor() {
    companion object {
        /** The overrides of the first initialize call; null before it. */
        @Volatile
        var configuration: Map<String, Any>? = null
            private set

        @JvmStatic
        @Synchronized
        fun initialize(context: Context, configuration: Map<String, Any>) {
            if (this.configuration == null) this.configuration = configuration.toMap()
        }
    }
}
