/*
 * Checks four paths of the call service for an in-app voice call, each against a local support
 * server: queue placement with an ongoing notification, connection when an agent answers, a
 * voicemail delivered on hang-up, and a call the server refuses. Each test opens its own
 * SupportServer with use, so it is closed when the test ends. It then starts the SDK against that
 * server, places a call, and polls with waitFor until the server's record or the service's call
 * state reaches the expected value. Server-side events such as an agent answering go through
 * CallEndpoints, and the device side is read from the service, the call screen and Robolectric's
 * shadows.
 */
package co.lorbemex.android.service

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import co.lorbemex.android.CallEndReason
import co.lorbemex.android.CallStatus
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.openCallScreen
import co.lorbemex.android.startSdk
import co.lorbemex.android.placeVoipCall
import co.lorbemex.android.asSubMenus
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class)
class UjetCallServiceTest {
    /**
     * A getter, so each access reads the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun voipCallIsPlacedInTheQueueWithItsOngoingNotification() {
        SupportServer().use { server ->
            startSdk(app, server)
            // The channel menu's voice call (ChannelFragment.startCallForMenu).
            val service = placeVoipCall(app).get()
            // Placement is asynchronous, so this polls until the server has recorded the call.
            val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
            assertEquals("queued", call.get("status").asString)
            assertEquals("app_instant_call", call.getAsJsonObject("request").getAsJsonObject("call").get("type").asString)
            // Menu 1 is the menu placeVoipCall places its call on.
            assertEquals(1, call.getAsJsonObject("selected_menu").get("id").asInt)

            // single() fails unless exactly one notification is posted.
            val ongoing = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            // The two actions are Mute and Speaker, which the next test fires by broadcast.
            assertEquals(2, ongoing.actions.size)
            assertNotNull(service.callController)
        }
    }

    @Test
    fun voipCallConnectsWhenTheAgentAnswersAndTheNotificationMutesAndSwitchesToSpeaker() {
        SupportServer().use { server ->
            asSubMenus(server) // menu 1, on which the call is placed, is a sub-menu
            startSdk(app, server)
            val calling = placeVoipCall(app)
            val service = calling.get()
            // The call screen is opened before the agent answers, so its later views reflect the
            // connection.
            val screen = openCallScreen(app, calling)
            val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt

            CallEndpoints.agentAnswers(server, callId)
            waitFor { service.callController?.call?.takeIf { it.callStatus == CallStatus.Connected } }
            assertEquals("connected", CallEndpoints.call(server, callId)!!.get("status").asString)
            // The connection time is set once connected, and it must equal the chronometer base
            // below.
            assertTrue(service.callState.lastUpdate > 0)
            // The in-call screen shows the agent, no "Connecting...", and the time since the connection
            // (Robolectric's window never turns visible, so the chronometer doesn't tick here).
            assertEquals("Alex", screen.findViewById<TextView>(R.id.agent_name).text.toString())
            // An empty status text means the "Connecting..." label was cleared.
            assertEquals("", screen.findViewById<TextView>(R.id.call_status).text.toString())
            val duration = screen.findViewById<Chronometer>(R.id.call_duration)
            assertEquals(View.VISIBLE, duration.visibility)
            assertEquals(service.callState.lastUpdate, duration.base)

            // The ongoing notification's Mute and Speaker actions.
            app.sendBroadcast(Intent("b_mute_internal"))
            // The broadcast is handled asynchronously, so this waits until the server's voice leg
            // reports muted.
            waitFor { CallEndpoints.voiceLegOf(server, callId)?.takeIf { it.get("muted").asBoolean } }
            app.sendBroadcast(Intent("b_speaker_internal"))
            waitFor { service.callState.connected.takeIf { it } }
            assertTrue(app.getSystemService(AudioManager::class.java).isSpeakerphoneOn)
        }
    }

    @Test
    fun voicemailIsRecordedOverTheCallsAudioAndDeliveredOnHangUp() {
        SupportServer().use { server ->
            startSdk(app, server)
            // The channel menu's voicemail (ChannelFragment.startCallForMenu with a reason).
            val service = placeVoipCall(app, "after_hours").get()
            val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
            // Passing the "after_hours" reason makes the server record the call as voicemail from
            // the start.
            assertEquals("voicemail", CallEndpoints.call(server, callId)!!.get("status").asString)
            // Recording: the call's audio is connected.
            waitFor { service.callState.lastUpdate.takeIf { it > 0 } }

            // The in-call screen's hang up (CallServiceActions.setSource).
            service.endCall(CallEndReason.EndUserCanceled, null)
            // Hanging up with EndUserCanceled delivers the recording, which moves the server's
            // status to voicemail_received.
            waitFor { CallEndpoints.call(server, callId)!!.takeIf { it.get("status").asString == "voicemail_received" } }
            // The controller's call becomes null once the call has been torn down.
            waitFor { (service.callController?.call == null).takeIf { it } }
        }
    }

    @Test
    fun aCallTheServerRefusesStopsTheCallService() {
        SupportServer().use { server ->
            startSdk(app, server)
            // The server has no menu 2, so it refuses the call.
            UjetCallService.start(app, 2, null, false)
            // startCommand(0, 1) delivers the intent with no flags and start id 1.
            val service = Robolectric.buildService(UjetCallService::class.java, shadowOf(app).nextStartedService)
                .create().startCommand(0, 1).get()
            // The refusal makes the service stop itself, which the shadow records.
            waitFor { shadowOf(service).isStoppedBySelf.takeIf { it } }
        }
    }
}
