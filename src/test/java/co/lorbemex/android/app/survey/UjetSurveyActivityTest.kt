/*
 * Drives the post-call survey screen against a local support server. A call ends with its survey
 * enabled, and the screen first shows its error state because the server has no survey. A retry
 * then loads the questions. The question and survey helpers build the JSON the server offers,
 * openSurvey returns the screen that follows the ended call, and click taps a view and then drains
 * the main looper. The test checks that the required rating blocks submission and that a complete
 * answer is recorded once, keyed by question id.
 */
package co.lorbemex.android.app.survey

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.endedCall
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import co.lorbemex.server.SurveyEndpoints
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetSurveyActivityTest {

    /**
     * Each answer gets the key "k" plus its zero-based index, so answers "Yes", "No" become k0 and
     * k1; both questions in survey() pass none, so valid_answers is an empty array.
     */
    private fun question(id: Int, type: String, text: String, vararg answers: String) = JsonObject().apply {
        addProperty("id", id)
        addProperty("type", type)
        addProperty("display_text", text)
        add("valid_answers", JsonArray().apply {
            answers.forEachIndexed { i, a -> add(JsonObject().apply { addProperty("key", "k$i"); addProperty("value", a) }) }
        })
    }

    /**
     * Questions 1 and 3 are the ids the submitted answers are keyed by, as the assertion on the
     * sent answers expects.
     */
    private fun survey() = JsonObject().apply {
        addProperty("id", 7)
        add("questions", JsonArray().apply {
            add(question(1, "csat", "How did we do?"))
            add(question(3, "free-form", "Anything else?"))
        })
        // The success screen's message view shows this sign-off text.
        addProperty("sign_off_display_text", "Thanks, Dana")
    }

    /** A call of the end user, with the company's survey enabled, has ended: the survey screen that follows it. */
    private fun openSurvey(server: SupportServer): UjetSurveyActivity {
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        // Sets a version name on the app's package info before the SDK starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        startSdk(app, server)
        // The callback edits the server's record of the call under the state's lock, so the call
        // carries survey_enabled when it ends.
        return endedCall(app, server, UjetSurveyActivity::class.java) { callId ->
            synchronized(server.state) { CallEndpoints.call(server, callId)!!.addProperty("survey_enabled", true) }
        }
    }

    private fun click(activity: UjetSurveyActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs everything the click posted to the main looper, so the next assertion sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSurveyIsAnsweredOnceTheServerHasOne() = SupportServer().use { server ->
        // No survey yet: the error screen offers a retry, which loads the questions.
        val activity = openSurvey(server)
        // The error fragment appears because nothing was offered when the screen first fetched the
        // survey.
        waitFor { activity.supportFragmentManager.findFragmentByTag("SurveyErrorFragment")?.view }
        // The survey is offered only after the error is shown, so it is the retry that loads it.
        SurveyEndpoints.offer(server, survey())
        click(activity, R.id.ujet_survey_resend)
        // The rating bar exists only once the questions have loaded.
        val rating = waitFor { activity.findViewById<RatingBar>(R.id.rating_bar) }
        activity.findViewById<EditText>(R.id.free_form_text).setText("Quick help")

        // The rating question is required: without it nothing is sent.
        click(activity, R.id.submit_button)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.required_view).visibility)
        // The failed submit must not have reached the server at all.
        assertTrue(server.state.records("survey_answers").isEmpty())

        // A rating of 4f is sent as the string "4".
        rating.rating = 4f
        click(activity, R.id.submit_button)
        val success = waitFor { activity.supportFragmentManager.findFragmentByTag("SurveySuccessFragment")?.view }
        assertEquals("Thanks, Dana", success.findViewById<TextView>(R.id.message).text.toString())
        val sent = server.state.records("survey_answers").single()
        assertEquals(JsonParser.parseString("""{"1":"4","3":"Quick help"}"""), sent.get("answers"))
        assertEquals("calls", sent.get("comm_type").asString)
    }
}
