package co.lorbemex.android.app.csat

import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.commons.libs.uson.Uson
import co.lorbemex.android.data.model.Chat
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetCsatActivityTest {

    /** A chat that ended with an agent, left for rating as the chat service leaves it, and the CSAT screen. */
    private fun rateEndedChat(server: SupportServer): UjetCsatActivity {
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val chat = server.state.add("chats", JsonParser.parseString(
            """{"id":${server.state.nextId()},"status":"finished","agent":{"id":7,"name":"Alex"},
               "csat_settings":{"enabled":true,"feedback_enabled":true}}""").asJsonObject)
        ServiceProvider.provideLocalRepository(app).rateRepository.run {
            saveChatRating(Uson.getInstance().fromJson(chat.toString(), Chat::class.java))
            setRatePossible(true)
        }
        return Robolectric.buildActivity(UjetCsatActivity::class.java).setup().get()
    }

    private fun dialog(activity: UjetCsatActivity, tag: String) =
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment }

    @Test
    fun ratingAndFeedbackReachTheServerAndSuccessShows() = SupportServer().use { server ->
        val activity = rateEndedChat(server)
        val rating = dialog(activity, "CsatRatingDialogFragment").requireDialog()
        rating.findViewById<RatingBar>(R.id.ujet_session_rate_bar).rating = 4f
        waitFor { rating.findViewById<android.widget.EditText?>(R.id.ujet_session_feedback) }.setText("Quick help")
        rating.findViewById<android.view.View>(R.id.ujet_rate_button).performClick()

        dialog(activity, "CsatSuccessDialogFragment")
        val sent = server.state.records("ratings").single()
        assertEquals(4, sent.get("rating").asInt)
        assertEquals("Quick help", sent.get("feedback").asString)
    }
}
