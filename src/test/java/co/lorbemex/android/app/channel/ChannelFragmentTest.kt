package co.lorbemex.android.app.channel

import android.Manifest
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.startSdk
import co.lorbemex.android.ui.picker.PickerListView
import co.lorbemex.android.shown
import co.lorbemex.android.openSupport
import co.lorbemex.android.waitFor
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Choosing a leaf menu of the server's shows the channel choice with that menu's channels and wait times. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class ChannelFragmentTest {

    @Test
    fun aLeafMenuShowsTheChannelsTheServerGivesIt() = SupportServer().use { server ->
        server.state.menus.add(JsonParser.parseString("""{"id":2,"key":"billing","name":"Billing","position":1,
            "settings":[],"channels":{"email":{"enabled":true,"email":"billing@mirobex.example"}}}"""))
        // Two other end users' chats wait on menu 1, a minute each.
        repeat(2) { server.state.add("chats", JsonParser.parseString("""{"status":"queued","menus":[{"id":1}]}""").asJsonObject) }
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = openSupport(app)
        waitFor { activity.shown<EntryFragment>()?.view }.findViewById<View>(R.id.next_button).performClick()

        // Menu 1 (Support) offers email, chat and an instant call; with no preferred channel the
        // end user chooses among them.
        val menu = waitFor { activity.shown<MenuFragment>()?.takeIf { it.picker?.visibility == View.VISIBLE } }
        menu.requireView().findViewById<PickerListView>(R.id.picker_ui_listview).performItemClick(null, 0 + 2, 0)
        menu.requireView().findViewById<View>(R.id.next_button).performClick()
        val channels = waitFor {
            activity.shown<ChannelFragment>()?.view?.findViewById<LinearLayout>(R.id.channels_container)
                ?.takeIf { it.childCount > 0 }
        }
        assertEquals(listOf(R.id.ujet_channel_email, R.id.ujet_channel_chat, R.id.ujet_channel_instant_call),
            (0 until channels.childCount).map { channels.getChildAt(it).id })
        // The chat's wait time is the server's estimate for menu 1.
        val wait = channels.findViewById<View>(R.id.ujet_channel_chat).findViewById<TextView>(R.id.channel_description)
        assertEquals("Wait time: 2 minutes", waitFor { wait.text.toString().takeIf { it.any(Char::isDigit) } })

        // No call waits, so the instant call asks the server again; the call is expected to
        // connect no sooner than 30 s from now.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
        val tapped = System.currentTimeMillis()
        channels.findViewById<View>(R.id.ujet_channel_instant_call).performClick()
        val calls = LocalRepository.getInstance(app, ServiceProvider.provideConfiguration()).callRepository
        val expected = waitFor { calls.preferences.getLong(calls.keyPrefix + "expected_connect_time", 0).takeIf { it > 0 } }
        assertTrue(expected >= tapped + 30_000)
    }
}
