package co.lorbemex.android.app.channel

import android.view.View
import android.widget.LinearLayout
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.startSdk
import co.lorbemex.android.shown
import co.lorbemex.android.openSupport
import co.lorbemex.android.waitFor
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** When the server's only top-level menu is a leaf, the channel choice shows its channels at once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class SingleMenuChannelTest {

    @Test
    fun theOnlyTopLevelMenuBeingALeafOpensTheChannelChoiceWithItsChannels() = SupportServer().use { server ->
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = openSupport(app)
        waitFor { activity.shown<EntryFragment>()?.view }.findViewById<View>(R.id.next_button).performClick()

        // The server's only menu (Support) has several channels and no preferred one: no menu picker.
        val channels = waitFor {
            activity.shown<ChannelFragment>()?.view?.findViewById<LinearLayout>(R.id.channels_container)
                ?.takeIf { it.childCount > 0 }
        }
        assertEquals(listOf(R.id.ujet_channel_email, R.id.ujet_channel_chat, R.id.ujet_channel_instant_call),
            (0 until channels.childCount).map { channels.getChildAt(it).id })
    }
}
