package co.lorbemex.android.activity

import android.view.View
import android.widget.TextView
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.Ujet
import co.lorbemex.android.UjetPushHandler
import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity
import co.lorbemex.android.app.error.AlertDialogFragment
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.openSupport
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.startSdk
import co.lorbemex.android.started
import co.lorbemex.android.shown
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From Ujet.start through the entry screen to the menu, fetched from the server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetActivityTest {

    @Test
    fun entryScreenLeadsToTheServersMenuAndAnEmptyMenuIsReportedUnavailable() = SupportServer().use { server ->
        server.state.menus.apply { while (size() > 0) remove(0) }
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        Ujet.start()
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(UjetActivity::class.java, intent).setup().get()

        // 61: the entry screen first; its button leads on to the menu screen.
        val entry = waitFor { activity.shown<EntryFragment>()?.takeIf { it.view != null } }
        entry.requireView().findViewById<View>(R.id.next_button).performClick()
        waitFor { activity.shown<MenuFragment>() }

        // 62: the menu comes from the support server; with no menu there, the screen says so.
        val dialog = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().firstOrNull() }
        assertEquals(activity.getString(R.string.ujet_menu_disabled), dialog.requireArguments().getString("message"))
        assert(server.requests.any { it.startsWith("GET /api/v2/menus") })
    }

    /** Support opened again during an accepted call, whose call service no longer runs, goes back to that call. */
    @Test
    fun supportOpenedDuringAnAcceptedCallReturnsToIt() = SupportServer().use { server ->
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        // An agent calls the end user the server knows (SupportTestApp signs in as user-1), who accepts.
        val push = CallEndpoints.agentCalls(server, server.state.endUserFor("user-1", null, null, null).id)
        assertTrue(UjetPushHandler(app).handle(push))
        val ringing = Robolectric.buildActivity(UjetIncomingCallActivity::class.java, started(app, UjetIncomingCallActivity::class.java)).setup().get()
        waitFor { ringing.findViewById<TextView>(R.id.agent_name).takeIf { it.visibility == View.VISIBLE && it.text == "Alex" } }
        ringing.findViewById<View>(R.id.accept_call).performClick()
        fun callServiceStart() = waitFor {
            generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == UjetCallService::class.java.name }
        }
        callServiceStart()
        // The app's process ended before the call service ran; the end user opens support again.
        openSupport(app)
        assertEquals(push.getValue("call_id").toInt(), callServiceStart().getIntExtra("call_id", 0))
    }
}
