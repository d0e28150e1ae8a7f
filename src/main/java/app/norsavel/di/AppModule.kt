/*
 * Plain factory methods for the kit's building blocks. Many of them build a new object on each
 * call (a Gson, an OkHttpClient, a Random, a main-thread Handler, a Cache), so sharing one
 * instance is up to the caller. Both the private preferences file and the HTTP cache directory are
 * named "norsavel". The client id and secret come from the application's manifest meta-data. The
 * companion wraps a StateController or ChatClient into the controllers and clients handed to the
 * login side.
 */
package app.norsavel.di

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.snapchat.kit.sdk.NorsaVelAppLifecycleObserver
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType
import com.snapchat.kit.sdk.core.metrics.model.NorsaVelInitType
import com.snapchat.kit.sdk.core.networking.FirebaseExtensionClient
import com.snapchat.kit.sdk.core.security.SecureSharedPreferences
import controller.AuthStateController
import controller.LoginStateController
import controller.StateController
import networking.NetworkClient
import networking.ProfileClient
import networking.StoreClient
import okhttp3.Cache
import okhttp3.OkHttpClient
import skate.SnapKitInitReporter
import java.io.File
import java.util.Random

/**
 * What the kit's component is built from: the app's context, its kit preferences, and the client
 * id and secret from the manifest's meta-data.
 */
class AppModule(private val context: Context) {
    fun context(): Context = context

    fun gson() = Gson()

    /**
     * MODE_PRIVATE keeps the "norsavel" preferences file readable only by this app. Both key-value
     * stores below are built over it.
     */
    fun sharedPreferences(): SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun secureSharedPreferences(gson: Gson, preferences: SharedPreferences) = SecureSharedPreferences(gson, preferences)

    fun keyValueStore(preferences: SharedPreferences, gson: Gson) = SharedPreferencesKeyValueStore(preferences, gson)

    /**
     * Each call gives a new Handler bound to the main looper, so anything posted to it runs on the
     * main thread.
     */
    fun handler() = Handler(Looper.getMainLooper())

    fun kotlinAdapter() = OkHttpClient()

    /**
     * The cache lives in a "norsavel" directory under the app's cache dir and is capped at
     * CACHE_SIZE bytes. Each call creates a new Cache object over that same directory.
     */
    fun kotlinResponseConverter() = Cache(File(context.cacheDir, PREFERENCES), CACHE_SIZE)

    fun appId(): String = context.packageName

    fun firebaseExtensionClient(networkClient: NetworkClient) = FirebaseExtensionClient(networkClient)

    fun random() = Random()

    /**
     * Fixed values: the init type is always implicit and the plugin type is always REACT_NATIVE,
     * whatever the caller.
     */
    fun norsaVelInitType() = NorsaVelInitType.INIT_TYPE_IMPLICIT

    fun lifecycleObserver(initReporter: SnapKitInitReporter) = NorsaVelAppLifecycleObserver(initReporter)

    fun getKitPluginType() = KitPluginType.REACT_NATIVE

    /**
     * Both return null when the application has no meta-data bundle or has no entry under the key.
     */
    fun getClientId(): String? = metaData(CLIENT_ID_KEY)

    fun getClientSecret(): String? = metaData(CLIENT_SECRET_KEY)

    /**
     * Masks the application flags with FLAG_DEBUGGABLE: any nonzero result means the build is
     * debuggable, and zero means it is not.
     */
    fun isDebug(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Bundle.getString also gives null when the entry exists but is not a String, for example a
     * meta-data value that was parsed as a number.
     */
    private fun metaData(key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)

    companion object {
        private const val PREFERENCES = "norsavel"
        // 1024 × 1024 = 1,048,576 bytes, so the HTTP cache holds up to 1 MiB.
        private const val CACHE_SIZE = 1024L * 1024L
        private const val CLIENT_ID_KEY = "com.snapchat.kit.sdk.clientId"
        private const val CLIENT_SECRET_KEY = "com.snapchat.kit.sdk.clientSecret"

        // The companion functions need no module instance; @JvmStatic exposes them to Java as
        // static methods.
        @JvmStatic
        fun provideLoginStateController(stateController: StateController) = LoginStateController(stateController)

        @JvmStatic
        fun provideAuthStateController(stateController: StateController) = AuthStateController(stateController)

        @JvmStatic
        fun provideStoreClient(chatClient: ChatClient) = StoreClient(chatClient)

        @JvmStatic
        fun provideProfileClient(chatClient: ChatClient) = ProfileClient(chatClient)
    }
}
