package co.lorbemex.android.clean.presentation.menu

import android.view.View
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.Ujet
import co.lorbemex.android.clean.presentation.entry.EntryFragment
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
import org.robolectric.annotation.Config

/** The support menu tree, fetched from the server replacement, browsed from Ujet.start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class MenuFragmentTest {

    /** The names the menu screen's picker shows, once it shows them. */
    private fun items(fragment: MenuFragment): List<String>? =
        fragment.view?.findViewById<PickerListView>(R.id.picker_ui_listview)?.pickerUIAdapter?.items
            ?.takeIf { fragment.picker?.visibility == View.VISIBLE }?.toList()

    @Test
    fun theServersMenusAreListedAndChoosingOneWithChildrenListsThem() = SupportServer().use { server ->
        server.state.menus.add(JsonParser.parseString("""{"id":2,"key":"orders","name":"Orders","position":1,
            "settings":[],"children":[{"id":3,"parent_id":2,"name":"Refunds","position":0,"settings":[],
            "channels":{"email":{"enabled":true,"email":"refunds@mirobex.example"}}}]}"""))
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = openSupport(app)
        waitFor { activity.shown<EntryFragment>()?.view }.findViewById<View>(R.id.next_button).performClick()

        // The top level lists the server's menus; tapping one and Next opens its own menu screen.
        val top = waitFor { activity.shown<MenuFragment>()?.takeIf { items(it) != null } }
        assertEquals(listOf("Support", "Orders"), items(top))
        // The picker draws its children in order: the list must come after the background panel it shows.
        val picker = top.picker!!
        assertTrue(picker.indexOfChild(picker.findViewById(R.id.picker_ui_listview)) > picker.indexOfChild(picker.findViewById(R.id.hidden_panel)))
        top.requireView().findViewById<PickerListView>(R.id.picker_ui_listview).performItemClick(null, 1 + 2, 0)
        top.requireView().findViewById<View>(R.id.next_button).performClick()
        val orders = waitFor { activity.shown<MenuFragment>()?.takeIf { it !== top && items(it) != null } }
        assertEquals(listOf("Refunds"), items(orders))
    }
}
