/*
 * Checks that the app's React Native host holds exactly one SiftReactPackage and that this package
 * creates a single native module named "SiftReactNative". AppRunner starts the app from its
 * manifest, so the application is the real ReactApplication with its real package list.
 */
package app.sift.react

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import start.AppRunner

// The app (started from the manifest) hands this package to React Native.
@RunWith(AppRunner::class)
class SiftReactPackageTest {
    @Test
    fun `the package registers the Sift module`() {
        val modules = appPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("SiftReactNative"), modules.map { it.name })
    }

    private fun appPackage(): SiftReactPackage {
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
        // getPackages is protected on ReactNativeHost, so reflection with isAccessible is used to
        // read the list.
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        // single() fails if there is no SiftReactPackage or more than one.
        @Suppress("UNCHECKED_CAST")
        return (getPackages.invoke(host) as List<ReactPackage>).filterIsInstance<SiftReactPackage>().single()
    }
}
