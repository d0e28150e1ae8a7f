/*
 * Checks the in-app IVR path. Ujet.startIvr opens the support activity at the phone number input,
 * where the end user's number is entered. The SDK then creates an InAppIvrCall on the support
 * server with that number and starts a dial intent to the company's phone number. A menu choice is
 * saved before startIvr, as an earlier session's menu choice would be.
 */
package co.lorbemex.android.app.call.inappivr

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.Ujet
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Ujet.startIvr tells the server the end user's number, then dials the support number. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class InAppIvrCallTest {

    @Test
    fun startIvrAnnouncesTheCallAndDialsTheSupportNumber() {
        SupportServer().use { server ->
            val app = RuntimeEnvironment.getApplication() as SupportTestApp
            startSdk(app, server)
            // The menu chosen in an earlier session, as the menu choice saves it.
            app.getSharedPreferences("co.lorbemex.android.data.menu", Context.MODE_PRIVATE).edit()
                .putInt("selected_menu_id", 1).commit()
            Ujet.startIvr()
            val activity = Robolectric.buildActivity(UjetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // The fragment is found by tag and taken only once it is resumed. This way the views
            // found below belong to the screen in use.
            val input = waitFor {
                (activity.supportFragmentManager.findFragmentByTag("PhoneNumberInputFragment") as? PhoneNumberInputFragment)
                    ?.takeIf { it.isResumed }?.view
            }
            // The number the end user calls from.
            input.findViewById<EditText>(R.id.phone_number).setText("2015550123")
            // Next is enabled only once the typed number is accepted, so the test waits for that
            // before clicking.
            waitFor { input.findViewById<Button>(R.id.next_button).takeIf { it.isEnabled } }.performClick()

            val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
            assertEquals("InAppIvrCall", call.get("type").asString)
            // The server stores the number with +1 and a space in front, though only the local
            // digits were typed.
            assertEquals("+1 2015550123", call.get("phone_number").asString)
            // The dial intent is searched for among all activities started since, so other started
            // activities are passed over.
            val dial = waitFor { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL } }
            assertEquals("tel:" + server.state.company.get("phone_number").asString, dial.dataString)
        }
    }
}
