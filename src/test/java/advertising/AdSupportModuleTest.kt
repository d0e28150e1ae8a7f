/*
 * Robolectric test that calls getAdSupportState on AdSupportModule through JsHost on a device
 * without Play services. It checks that the promise is rejected instead of resolved with some
 * state.
 */
package advertising

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdSupportModuleTest {
    @Test
    fun withoutPlayServicesTheAdStateIsRefused() {
        val js = JsHost(listOf(AdSupportModule(ReactApplicationContext(RuntimeEnvironment.getApplication())).module))

        val outcome = js.call("AdSupportModule", "getAdSupportState")

        // The Play services ads-identifier client answers from the device's Play services, which this device lacks.
        assertEquals(false, outcome.resolved)
        // The rejection carries the generic EUNSPECIFIED code.
        assertEquals("EUNSPECIFIED", outcome.code)
    }
}
