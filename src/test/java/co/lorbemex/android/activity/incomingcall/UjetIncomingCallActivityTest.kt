/*
 * Drives an agent's call from the server's push through the ringing screen to a connected call.
 * The ring helper asks the support server to place the agent's call, hands the push to
 * UjetPushHandler, builds the incoming-call activity it started, and waits for the agent's name to
 * show. The test rings the same end user twice. Declining the first call makes the server mark it
 * failed. Accepting the second starts UjetCallService with that call's id, and running the service
 * connects the call on both sides before the in-call screen names the agent.
 */
package co.lorbemex.android.activity.incomingcall

import android.view.View
import android.widget.TextView
import co.lorbemex.android.CallStatus
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.UjetPushHandler
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.startSdk
import co.lorbemex.android.openCallScreen
import co.lorbemex.android.started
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

/** An agent's call comes as a push, rings, and is declined or accepted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetIncomingCallActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    /** The push the server sends for the agent's call, handled as the app's messaging service does; the screen it opens. */
    private fun ring(server: SupportServer, endUserId: Int): Pair<Int, UjetIncomingCallActivity> {
        val push = CallEndpoints.agentCalls(server, endUserId)
        assertTrue(UjetPushHandler(app).handle(push))
        val activity = Robolectric.buildActivity(UjetIncomingCallActivity::class.java, started(app, UjetIncomingCallActivity::class.java)).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.agent_name).takeIf { it.visibility == View.VISIBLE && it.text == "Alex" } }
        // The push carries call_id as a string. It is converted to an int so it compares with the
        // int extra the call service is started with.
        return push.getValue("call_id").toInt() to activity
    }

    @Test
    fun anAgentsCallRingsAndIsDeclinedOrAccepted() {
        SupportServer().use { server ->
            startSdk(app, server)
            // The end user the server knows from an earlier session (SupportTestApp signs in as user-1).
            val endUserId = server.state.endUserFor("user-1", null, null, null).id

            val (declined, first) = ring(server, endUserId)
            first.findViewById<View>(R.id.dismiss_call).performClick()
            // Declining ends the call on the server, which stores it with status failed. The !!
            // expects the server to still hold the call.
            waitFor { CallEndpoints.call(server, declined)!!.takeIf { it.get("status").asString == "failed" } }

            val (accepted, second) = ring(server, endUserId)
            second.findViewById<View>(R.id.accept_call).performClick()
            val start = waitFor {
                // generateSequence drains the started services until it finds one for
                // UjetCallService, passing over any others. It stops at null when none is queued
                // yet.
                generateSequence { shadowOf(app).nextStartedService }
                    .firstOrNull { it.component?.className == UjetCallService::class.java.name }
            }
            assertEquals(accepted, start.getIntExtra("call_id", 0))
            val calling = Robolectric.buildService(UjetCallService::class.java, start).create().startCommand(0, 1)
            waitFor { calling.get().callController?.call?.takeIf { it.callStatus == CallStatus.Connected } }
            assertEquals("connected", CallEndpoints.call(server, accepted)!!.get("status").asString)
            // The in-call screen names the calling agent.
            val screen = openCallScreen(app, calling)
            assertEquals("Alex", waitFor { screen.findViewById<TextView>(R.id.agent_name).text.toString().takeIf { it.isNotEmpty() } })
        }
    }
}
