package app.startup3

import android.content.Context
import com.facebook.react.ReactNativeHost
import com.facebook.soloader.SoLoader
import com.main.mirobex.MainApplication
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

/**
 * Loads the native library loader React Native needs before its first bridge call.
 */
class SoLoaderInitializer(private val application: MainApplication) : ApplicationInitializer {
    override fun initialize(context: Context) {
        SoLoader.init(application, false)
    }
}

/**
 * Flipper is a debugging tool that only debug builds link; release builds start nothing.
 */
class FlipperInitializer(
    private val application: MainApplication,
    private val reactNativeHost: ReactNativeHost,
) : ApplicationInitializer {
    override fun initialize(context: Context) = Unit
}
