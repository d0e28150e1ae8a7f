package co.lorbemex.android

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.channel.ChannelFragment
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class PsaFragmentTest {

    /**
     * The pre-session screen as the end user reaches it from Ujet.start: menu 1 (Support) has the
     * pre-session [setting] and its chat takes pre-session actions; as the only menu it opens the
     * channel choice at once, where the end user chooses chat.
     */
    private fun openPsa(server: SupportServer, setting: String): Pair<UjetActivity, PsaFragment> {
        val menu = server.state.menus[0].asJsonObject
        menu.getAsJsonObject("channels").getAsJsonObject("chat").addProperty("pre_session_smart_action", true)
        menu.add("settings", JsonParser.parseString("""[{"sdk":{"pre_session_smart_action":$setting}}]"""))
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        // The end user allowed notifications and the camera when asked before. A prompt left
        // unanswered (this device answers none) makes Android cancel the photo dialog's camera
        // request, and a cancelled request closes the dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.CAMERA)
        val activity = openSupport(app)
        waitFor { activity.shown<EntryFragment>()?.view }.findViewById<View>(R.id.next_button).performClick()
        waitFor { activity.shown<ChannelFragment>()?.view?.findViewById<View>(R.id.ujet_channel_chat) }.performClick()
        return activity to waitFor { activity.shown<PsaFragment>() }
    }

    private fun dialog(activity: UjetActivity, tag: String) =
        waitFor { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.takeIf { it.isShowing } }

    private fun rows(fragment: PsaFragment) =
        fragment.requireView().findViewById<LinearLayout>(R.id.smart_actions_container)

    @Test
    fun theMenusActionsAreDoneBeforeNextStartsTheChat() = SupportServer().use { server ->
        val (activity, fragment) = openPsa(server, """{"skip_enabled":false,
            "photo":{"title":"Photo of the parcel","enabled":true},"text":{"title":"Describe the problem","enabled":true}}""")

        // One row per enabled action, in the menu's order; the divider between them has no id.
        val rowIds = waitFor {
            rows(fragment).takeIf { it.childCount > 0 }?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it).id }.filter { it != View.NO_ID }
            }
        }
        assertEquals(listOf(R.id.ujet_psa_photo_layout, R.id.ujet_psa_text_layout), rowIds)
        val next = fragment.requireView().findViewById<View>(R.id.next_button)
        assertFalse(next.isEnabled)

        // The photo row opens the photo source dialog; a picture from the gallery marks the row done.
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } })
        val picture = Uri.parse("content://gallery/images/1")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(picture, ByteArrayInputStream(png.toByteArray()))
        val photoRow = rows(fragment).findViewById<View>(R.id.ujet_psa_photo_layout)
        photoRow.performClick()
        dialog(activity, "PhotoSourceDialogFragment").findViewById<View>(R.id.select_library).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        dialog(activity, "PhotoSelectedDialogFragment").findViewById<View>(R.id.send).performClick()
        waitFor { photoRow.findViewById<View>(R.id.smart_action_completed).takeIf { it.visibility == View.VISIBLE } }
        assertFalse(next.isEnabled)

        // Once the text is given too, Next starts the chat.
        rows(fragment).findViewById<View>(R.id.ujet_psa_text_layout).performClick()
        val text = dialog(activity, "TextRequestDialogFragment")
        text.findViewById<EditText>(R.id.text_request).setText("The parcel is torn")
        text.findViewById<View>(R.id.send).performClick()
        waitFor { next.takeIf { it.isEnabled } }.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(UjetChatService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
