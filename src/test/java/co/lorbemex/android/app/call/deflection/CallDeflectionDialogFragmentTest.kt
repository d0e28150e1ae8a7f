package co.lorbemex.android.app.call.deflection

import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.startSdk
import co.lorbemex.android.placeVoipCall
import co.lorbemex.android.openCallScreen
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** While the call waits in the queue, the server offers other channels and the end user takes voicemail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class CallDeflectionDialogFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun aVoicemailOfferedWhileWaitingIsTaken() {
        SupportServer().use { server ->
            startSdk(app, server)
            val calling = placeVoipCall(app)
            val callId = waitFor { CallEndpoints.calls(server).firstOrNull() }.get("id").asInt
            CallEndpoints.offerDeflection(server, callId, voicemail = true, scheduledCall = false)
            // The screen's offer timer starts once, at the interval of the call it is first handed,
            // so the screen opens once the service holds the call with the offer's interval.
            waitFor { calling.get().callController?.call?.takeIf { it.announcementInterval == 1 } }
            val screen = openCallScreen(app, calling)
            val offer = waitFor {
                screen.supportFragmentManager.findFragmentByTag(CallDeflectionDialogFragment::class.java.simpleName)
                    as? CallDeflectionDialogFragment
            }
            offer.requireDialog().findViewById<android.view.View>(R.id.channel_voicemail).performClick()

            waitFor { CallEndpoints.call(server, callId)!!.takeIf { it.get("status").asString == "failed" } }
            assertEquals("end_user_abandoned", CallEndpoints.call(server, callId)!!.get("fail_reason").asString)
            // The screen moves on to a voicemail for the same menu.
            val voicemail = waitFor {
                generateSequence { shadowOf(app).nextStartedService }
                    .firstOrNull { it.component?.className == UjetCallService::class.java.name && it.hasExtra("menu_id") }
            }
            assertEquals(1, voicemail.getIntExtra("menu_id", 0))
            assertTrue(voicemail.getBooleanExtra("deflected_to_voicemail", false))
        }
    }
}
