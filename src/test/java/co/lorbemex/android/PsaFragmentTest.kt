package co.lorbemex.android

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.clean.entity.psa.PreSessionSmartActionSetting
import co.lorbemex.android.clean.entity.psa.PreSessionSmartActionStatus
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class PsaFragmentTest {

    /**
     * The pre-session screen as the channel choice opens it for the chat channel of menu 1: the
     * menu's setting applied as MenuChannelLauncher applies it, the arguments as
     * ChannelFragment.openPsaFragment builds them.
     */
    private fun openPsa(server: SupportServer, setting: PreSessionSmartActionSetting): Pair<UjetActivity, PsaFragment> {
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = Robolectric.buildActivity(UjetActivity::class.java).setup().get()
        SmartActionManager.applySmartActionSettings(setting)
        SmartActionManager.updateSmartActions(setting)
        SmartActionManager.initialized = setting.isSkipEnabled
        val current = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) }
        FragmentUtils.replaceFragment(current, PsaFragment().apply {
            arguments = Bundle().apply {
                putString("psa_channel_type", ChannelType.ChannelChat.name)
                putInt("psa_menu_id", 1)
                putString("psa_voice_mail_reason", null)
            }
        }, "PSA Fragment")
        return activity to waitFor { activity.supportFragmentManager.findFragmentByTag("PSA Fragment") as? PsaFragment }
    }

    private fun rows(fragment: PsaFragment) =
        fragment.requireView().findViewById<LinearLayout>(R.id.smart_actions_container)

    @Test
    fun theMenusActionsAreOfferedAndNextStartsTheChat() = SupportServer().use { server ->
        val setting = PreSessionSmartActionSetting(skipEnabled = true,
            photo = PreSessionSmartActionStatus("Photo of the parcel", null, true),
            text = PreSessionSmartActionStatus("Describe the problem", null, true))
        val (activity, fragment) = openPsa(server, setting)

        // One row per enabled action, in the menu's order; the divider between them has no id.
        val rowIds = waitFor {
            rows(fragment).takeIf { it.childCount > 0 }?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it).id }.filter { it != View.NO_ID }
            }
        }
        assertEquals(listOf(R.id.ujet_psa_photo_layout, R.id.ujet_psa_text_layout), rowIds)

        fragment.requireView().findViewById<View>(R.id.next_button).performClick()
        assertTrue(activity.isFinishing)
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        assertEquals(UjetChatService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun withoutSkippingNextWaitsUntilEveryActionIsDone() = SupportServer().use { server ->
        val setting = PreSessionSmartActionSetting(skipEnabled = false,
            text = PreSessionSmartActionStatus("Describe the problem", null, true))
        val (_, fragment) = openPsa(server, setting)
        val next = fragment.requireView().findViewById<View>(R.id.next_button)
        waitFor { rows(fragment).takeIf { it.childCount > 0 } }
        assertFalse(next.isEnabled)

        fragment.setSmartActionCompleted(RequestType.TEXT, true)
        assertTrue(next.isEnabled)
        fragment.setSmartActionCompleted(RequestType.TEXT, false)
        assertFalse(next.isEnabled)
    }
}
