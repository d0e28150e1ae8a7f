/*
 * Rates an ended call on the CSAT screen. rateEndedCall starts the SDK and has the endedCall
 * helper end a call with an agent, turning on feedback in that call's csat_settings on the server,
 * and returns the CSAT activity that follows. The test fills in the rating dialog, waits for the
 * success dialog, and checks the single rating record the server stored.
 */
package co.lorbemex.android.app.csat

import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.endedCall
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetCsatActivityTest {

    /** A call that ended with an agent (the company asks for feedback too): the CSAT screen that follows it. */
    private fun rateEndedCall(server: SupportServer): UjetCsatActivity {
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        return endedCall(app, server, UjetCsatActivity::class.java) { callId ->
            synchronized(server.state) { CallEndpoints.call(server, callId)!!.getAsJsonObject("csat_settings").addProperty("feedback_enabled", true) }
        }
    }

    /**
     * Polls until the fragment with tag exists as a DialogFragment; callers then use
     * requireDialog, which throws if no dialog has been created yet.
     */
    private fun dialog(activity: UjetCsatActivity, tag: String) =
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment }

    @Test
    fun ratingAndFeedbackReachTheServerAndSuccessShows() = SupportServer().use { server ->
        val activity = rateEndedCall(server)
        val rating = dialog(activity, "CsatRatingDialogFragment").requireDialog()
        rating.findViewById<RatingBar>(R.id.ujet_session_rate_bar).rating = 4f
        // The feedback field is looked up through waitFor, so it may appear after the dialog does.
        waitFor { rating.findViewById<android.widget.EditText?>(R.id.ujet_session_feedback) }.setText("Quick help")
        rating.findViewById<android.view.View>(R.id.ujet_rate_button).performClick()

        // The record is read only after the success dialog appears; single() fails if the server
        // holds no rating or more than one.
        dialog(activity, "CsatSuccessDialogFragment")
        val sent = server.state.records("ratings").single()
        assertEquals(4, sent.get("rating").asInt)
        // calls as comm_type: the rating is filed against a call, not a chat.
        assertEquals("calls", sent.get("comm_type").asString)
        assertEquals("Quick help", sent.get("feedback").asString)
    }
}
