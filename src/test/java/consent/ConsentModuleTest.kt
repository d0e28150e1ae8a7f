/*
 * Sends a consent update through a JsHost built on ConsentModule's native module and checks the
 * result in the ConsentManager. Areas named in the payload take the sent value, an area left out
 * keeps its earlier grant, and the call resolves with an empty map.
 */
package consent

import android.app.Application
import app.consent.ConsentManager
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
class ConsentModuleTest {
    @Test
    fun jsConsentIsRecordedPerAreaAndUnsentAreasKeepTheirs() {
        val app = RuntimeEnvironment.getApplication()
        val consent = ConsentManager(app)
        // Functional is granted beforehand so the test can show an area absent from the payload is
        // left untouched.
        consent.setConsent(ConsentType.Functional, true)
        val js = JsHost(listOf(ConsentModule(ReactApplicationContext(app), consent).nativeModule))

        val outcome = js.call("ConsentModule", "updateConsentManager", """[{"marketing":true,"advertising":false}]""")

        assertEquals("""{"resolve":{}}""", outcome.json)
        // Marketing true and advertising false come from the payload; Functional stays true from
        // the earlier call.
        assertEquals(listOf(true, false, true), listOf(ConsentType.Marketing, ConsentType.Advertising, ConsentType.Functional).map(consent::isGranted))
        // A second ConsentManager on the same application sees the marketing grant, so the value
        // is stored rather than held only in the first instance.
        assertEquals(true, ConsentManager(app).hasMarketingConsent())
    }
}
