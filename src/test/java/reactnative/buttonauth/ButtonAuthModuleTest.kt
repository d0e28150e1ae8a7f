/*
 * Checks that the attribution token from the link the app was opened with reaches JS only while
 * marketing consent is granted. The module reads through a delegate the same consent-gated client
 * the test feeds a deep link into via handleResult. The test then withdraws consent and reads the
 * token again.
 */
package reactnative.buttonauth

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import app.consent.ConsentManager
import com.facebook.react.bridge.ReactApplicationContext
import consent.ConsentType
import jshost.JsHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import zalritec.ButtonManagerDelegate
import zalritec.ButtonManagerImpl
import zalritec.GdprCompliantButtonManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButtonAuthModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val consent = ConsentManager(app)
    // As the component wires it: the consent-gated client behind the token provider.
    private val client = GdprCompliantButtonManager(ButtonManagerImpl(app), consent)
    /**
     * The delegate wraps the very client the test drives, so a token captured by handleResult is
     * what the JS call reads.
     */
    private val js = JsHost(listOf(ButtonAuthModule(ReactApplicationContext(app), ButtonManagerDelegate(client)).nativeModule))

    @Test
    fun theTokenOfTheLinkTheAppWasOpenedWithGoesToJsOnlyWithMarketingConsent() {
        consent.setConsent(ConsentType.Marketing, true)
        client.setAppId("app-1")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // runBlocking makes the link handling finish before JS asks for the token; the expected
        // token is the link's token query parameter.
        runBlocking { client.handleResult(activity, Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://open/cart?token=attr-7"))) }

        assertEquals("""{"resolve":{"token":"attr-7"}}""", js.call("ButtonMerchantModule", "getButtonAttributionToken").json)

        // Withdrawing consent afterwards hides the token already captured: JS gets null rather
        // than the stored value.
        consent.setConsent(ConsentType.Marketing, false)
        assertEquals("""{"resolve":{"token":null}}""", js.call("ButtonMerchantModule", "getButtonAttributionToken").json)
    }
}
