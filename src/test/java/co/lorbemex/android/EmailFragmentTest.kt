package co.lorbemex.android

import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class EmailFragmentTest {

    /** The email screen as the channel choice opens it over the SDK's first screen. */
    private fun openEmail(server: SupportServer): EmailFragment {
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = Robolectric.buildActivity(UjetActivity::class.java).setup().get()
        // The first fragment is added asynchronously, so the helper polls until the container
        // holds one.
        val current = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) }
        FragmentUtils.replaceFragment(current, EmailFragment().apply {
            arguments = Bundle().apply {
                putString("customer_email", "support@example.com")
                // The deflection type is passed as null, and the call is marked as not deflected.
                putString("email_deflection_type", null)
                putBoolean("deflected_from_call", false)
            }
        }, "EmailFragment")
        // The replacement commits asynchronously, so the fragment is looked up by its tag until it
        // appears.
        return waitFor { activity.supportFragmentManager.findFragmentByTag("EmailFragment") as? EmailFragment }
    }

    private fun type(field: EditText, text: String) {
        field.setText(text)
        // The focus listener is called directly, as losing focus would call it; this is where the
        // tests expect the warnings and the Send state to update.
        field.onFocusChangeListener?.onFocusChange(field, false)
    }

    @Test
    fun anEmptyMessageOrAddressKeepsSendOff() = SupportServer().use { server ->
        val fragment = openEmail(server)
        // This address is expected to be rejected: Send stays off and the email warning shows even
        // though a message is present.
        type(fragment.emailEditText!!, "dana@example")
        type(fragment.messageEditText!!, "Hello")
        assertFalse(fragment.sendButton!!.isEnabled)
        assertEquals(android.view.View.VISIBLE, fragment.emailWarning!!.visibility)
        type(fragment.emailEditText!!, "dana@example.com")
        assertTrue(fragment.sendButton!!.isEnabled)
        // Emptying the message turns Send off again even though the address is now valid.
        type(fragment.messageEditText!!, "")
        assertFalse(fragment.sendButton!!.isEnabled)
        assertEquals(android.view.View.VISIBLE, fragment.messageWarning!!.visibility)
        // Nothing typed so far may have produced an email record on the server.
        assertTrue(server.state.records("emails").isEmpty())
    }

    @Test
    fun anEmailWithMessageReachesTheServer() = SupportServer().use { server ->
        val fragment = openEmail(server)
        type(fragment.emailEditText!!, "dana@example.com")
        type(fragment.messageEditText!!, "My parcel is late")
        // Sending only after menuKey is non-null lets the request carry the lang field that is
        // checked below.
        waitFor { fragment.presenter!!.menuKey } // the screen's language, as LanguageManager answers it
        fragment.sendButton!!.performClick()
        val email = waitFor { server.state.records("emails").firstOrNull() }
        assertEquals("dana@example.com", email.get("end_user_email").asString)
        assertEquals("My parcel is late", email.get("email_body").asString)
        assertEquals("en", email.get("lang").asString)
    }

    @Test
    fun sendingWhileOfflineWarnsOfTheLostConnectionAndSendsNothing() = SupportServer().use { server ->
        val fragment = openEmail(server)
        type(fragment.emailEditText!!, "dana@example.com")
        type(fragment.messageEditText!!, "My parcel is late")
        // Marking the default network inactive makes the send attempt see no connection.
        shadowOf(fragment.requireContext().getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        fragment.sendButton!!.performClick()
        val alert = waitFor { fragment.parentFragmentManager.findFragmentByTag("EmailAlertDialogFragment") }
        // The alert is a dialog fragment in the parent fragment manager, and its "message"
        // argument holds the connection-lost string.
        assertEquals(fragment.getString(R.string.ujet_call_network_connection_lost), alert.requireArguments().getString("message"))
        assertTrue(server.state.records("emails").isEmpty())
    }
}
