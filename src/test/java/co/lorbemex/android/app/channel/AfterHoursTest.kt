/*
 * Puts the support server in after-hours mode and checks the two places where the menu's
 * after-hours message appears. The server's data is changed before startSdk. The company enables
 * in-app after hours, the first menu's chat is marked deflected for after hours with a custom
 * message, and a second menu is added. The test picks a menu and waits for the channel screen to
 * show that message. It then taps chat, runs the chat service, and opens the chat screen that the
 * service starts with an error code. The footer of that screen shows the same message, and its
 * restart button starts a new chat for menu 1.
 */
package co.lorbemex.android.app.channel

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.AfterHoursView
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.app.chat.UjetChatActivity
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.startSdk
import co.lorbemex.android.ui.picker.PickerListView
import co.lorbemex.android.shown
import co.lorbemex.android.openSupport
import co.lorbemex.android.reportRunning
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.waitFor
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * After hours (the company's in-app after-hours mode, a channel the server deflects for
 * after hours) the channel choice shows the menu's own after-hours message, and the chat the server
 * then refuses opens the chat screen with the after-hours notice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class AfterHoursTest {

    @Test
    fun theChannelChoiceShowsTheMenusAfterHoursMessage() = SupportServer().use { server ->
        server.state.company.add("after_hours", JsonParser.parseString("""{"enable_in_app":true}"""))
        server.state.menus.get(0).asJsonObject.apply {
            getAsJsonObject("channels").getAsJsonObject("chat").apply {
                addProperty("deflected", true)
                addProperty("deflected_reason", "after_hours")
            }
            add("settings", JsonParser.parseString("""[{"after_hours":{"message":{"enabled":true,"customized":true,
                "header":"We are closed","text":"Our team is back at 9am."}}}]"""))
        }
        server.state.menus.add(JsonParser.parseString("""{"id":2,"key":"billing","name":"Billing","position":1,
            "settings":[],"channels":{"email":{"enabled":true,"email":"billing@mirobex.example"}}}"""))
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = openSupport(app)
        waitFor { activity.shown<EntryFragment>()?.view }.findViewById<View>(R.id.next_button).performClick()

        val menu = waitFor { activity.shown<MenuFragment>()?.takeIf { it.picker?.visibility == View.VISIBLE } }
        // The item at position 0 + 2 is clicked. The chat restarted later for menu_id 1 shows this
        // is the first menu, the one carrying the after-hours settings.
        menu.requireView().findViewById<PickerListView>(R.id.picker_ui_listview).performItemClick(null, 0 + 2, 0)
        menu.requireView().findViewById<View>(R.id.next_button).performClick()
        val channels = waitFor {
            // Both conditions are waited for together, so the description is read only once the
            // after-hours header is shown.
            activity.shown<ChannelFragment>()?.view?.takeIf {
                it.findViewById<LinearLayout>(R.id.channels_container).childCount > 0 &&
                    it.findViewById<TextView>(R.id.title_view).text.toString() == "We are closed"
            }
        }
        assertEquals("Our team is back at 9am.", channels.findViewById<TextView>(R.id.description).text.toString())

        // Chat: the server refuses it before the chat screen binds; the service hands the refusal to the screen it opens.
        channels.findViewById<View>(R.id.ujet_channel_chat).performClick()
        reportRunning(app, UjetChatService::class.java)
        // Robolectric only records started services, so the service the chat tap started is taken
        // from the queue and run by hand.
        Robolectric.buildService(UjetChatService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The refusal reaches the chat screen as an error_code extra on the intent the service
        // starts. Any other started activities are passed over.
        val refused = waitFor { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasExtra("error_code") } }
        val screen = Robolectric.buildActivity(UjetChatActivity::class.java, refused).setup().get()
        // The after-hours notice is the first child of the chat footer.
        val notice = waitFor { screen.findViewById<ViewGroup>(R.id.chat_footer_container).getChildAt(0) as? AfterHoursView }
        assertEquals("Our team is back at 9am.", notice.findViewById<TextView>(R.id.after_hours_message).text.toString())
        notice.findViewById<View>(R.id.restart_button).performClick()
        // Restart starts the chat service again with the same menu id.
        val newChat = waitFor { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.hasExtra("menu_id") } }
        assertEquals(1, newChat.getIntExtra("menu_id", 0))
    }
}
