/*
 * Checks that the host's dark mode option reaches the SDK's screens. The test points the SDK at
 * the server, initializes it with dark mode enabled on a device in night mode, and opens support.
 * It then compares the entry layout's background colour with the SDK's dark background colour.
 */
package co.lorbemex.android

import android.graphics.drawable.ColorDrawable
import android.view.View
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The host's styling options reach the SDK's screens (here dark mode, on a device in night mode). */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35], qualifiers = "night")
class HostStylingTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun theHostsDarkModeOptionPaintsTheSdkScreensDark() = SupportServer().use { server ->
        server.pointSdkAt(app)
        Ujet.init(app, UjetOption.Builder().setDarkModeEnabled(true).build())
        val activity = openSupport(app)
        // The entry fragment is polled until one of them has a view, since a fragment without a
        // view has no layout to check.
        val entry = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<EntryFragment>().firstOrNull { it.view != null } }
        val background = entry.requireView().findViewById<View>(R.id.entry_layout).background as ColorDrawable
        // The background is read as a ColorDrawable and compared as a colour int with the resolved
        // dark colour.
        assertEquals(activity.getColor(R.color.ujet_background_color_dark), background.color)
    }
}
