package co.lorbemex.android.app.channel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.startSdk
import co.lorbemex.android.ui.picker.PickerListView
import co.lorbemex.android.shown
import co.lorbemex.android.openSupport
import co.lorbemex.android.waitFor
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 89: after hours (the company's in-app after-hours mode, a channel the server deflects for
 * after hours) the channel choice shows the menu's own after-hours message.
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
        menu.requireView().findViewById<PickerListView>(R.id.picker_ui_listview).performItemClick(null, 0 + 2, 0)
        menu.requireView().findViewById<View>(R.id.next_button).performClick()
        val channels = waitFor {
            activity.shown<ChannelFragment>()?.view?.takeIf {
                it.findViewById<LinearLayout>(R.id.channels_container).childCount > 0 &&
                    it.findViewById<TextView>(R.id.title_view).text.toString() == "We are closed"
            }
        }
        assertEquals("Our team is back at 9am.", channels.findViewById<TextView>(R.id.description).text.toString())
    }
}
