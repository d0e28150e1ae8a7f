/*
 * Robolectric test that installs a fake advertising-id provider with PlayServicesAdvertisingId and
 * its ShadowAvailability shadow. It then asks AdSupportModule for its state twice through JsHost,
 * first with tracking allowed and then with limitAdTracking set.
 */
package advertising

import android.app.Application
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import playservices.PlayServicesAdvertisingId

/** With Play services present: the id reaches JS only while the user allows tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PlayServicesAdvertisingId.ShadowAvailability::class])
class AdSupportStateTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One module and one host answer both calls. The second answer differs from the first, which
     * shows the module reads the id again on each call instead of reusing its first result.
     */
    private val js = JsHost(listOf(AdSupportModule(ReactApplicationContext(app)).module))

    @Test
    fun theIdIsSharedOnlyWhileTrackingIsAllowed() {
        PlayServicesAdvertisingId.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d")
        val allowed = js.call("AdSupportModule", "getAdSupportState").value as JavaOnlyMap
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", allowed.getString("advertisingId"))
        assertEquals(true, allowed.getBoolean("adTrackingEnabled"))

        // The same id is installed again with only the opt-out changed, so any change in the
        // answer comes from that flag.
        PlayServicesAdvertisingId.install(app, "38400000-8cf0-11bd-b23e-10b96e40000d", limitAdTracking = true)
        val limited = js.call("AdSupportModule", "getAdSupportState").value as JavaOnlyMap
        // With tracking limited, the map still holds both keys: advertisingId is blanked rather
        // than dropped, and adTrackingEnabled is false.
        assertEquals("", limited.getString("advertisingId"))
        assertEquals(false, limited.getBoolean("adTrackingEnabled"))
    }
}
