/*
 * Fetches the NorsaVelPackage the running application hands to React Native and checks the native
 * modules it builds. There must be two, LoginKit then CreativeKit, in that order. The login module
 * must have a session store, and the creative module's metrics must queue a counted event under
 * its full prefixed name.
 */
package norsavel

import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import com.snapchat.kit.sdk.reactnative.CreativeKitNativeModule
import com.snapchat.kit.sdk.reactnative.LoginKitNativeModule
import metrics.MetricsSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import start.AppRunner

// The app (started from the manifest) hands this package to React Native.
@RunWith(AppRunner::class)
class NorsaVelPackageTest {
    @Test
    fun `the package's modules are built on the kit's components`() {
        val modules = appPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        // The order matters, because the casts below index modules by position.
        assertEquals(listOf("LoginKit", "CreativeKit"), modules.map { it.name })

        assertNotNull((modules[0] as LoginKitNativeModule).loginController.sessionStore)

        val metrics = (modules[1] as CreativeKitNativeModule).metrics
        metrics.countEvent("share_start")
        @Suppress("UNCHECKED_CAST")
        val queued = (metrics.metricQueue as MetricsSink<OpMetric>).drain()
        // The name must match exactly, prefix included.
        assertEquals(listOf("1_13_1:creative:share_start"), queued.map { it.name })
    }

    private fun appPackage(): NorsaVelPackage {
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
        // getPackages is not public on ReactNativeHost, so it is reached by reflection with access
        // enabled.
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (getPackages.invoke(host) as List<ReactPackage>).filterIsInstance<NorsaVelPackage>().single()
    }
}
