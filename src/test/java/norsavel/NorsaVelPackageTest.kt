package norsavel

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import com.snapchat.kit.sdk.reactnative.CreativeKitNativeModule
import com.snapchat.kit.sdk.reactnative.LoginKitNativeModule
import metrics.MetricsSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NorsaVelPackageTest {
    @Test
    fun `the package's modules are built on the kit's components`() {
        val modules = NorsaVelPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("LoginKit", "CreativeKit"), modules.map { it.name })

        assertNotNull((modules[0] as LoginKitNativeModule).loginController.sessionStore)

        val metrics = (modules[1] as CreativeKitNativeModule).metrics
        metrics.countEvent("share_start")
        @Suppress("UNCHECKED_CAST")
        val queued = (metrics.metricQueue as MetricsSink<OpMetric>).drain()
        assertEquals(listOf("1_13_1:creative:share_start"), queued.map { it.name })
    }
}
