/*
 * Tests the language choice on the entry screen. The server's company offers three languages, one
 * of them disabled. The test opens support, picks the language item from the entry screen's menu
 * and checks that only the enabled languages are listed by name. It then chooses an entry and
 * presses Next, and checks that the choice is stored as the end user's preferred language.
 */
package co.lorbemex.android

import android.view.View
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.picker.PickerListView
import co.lorbemex.server.SupportServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The entry screen offers the language choice when the company has several languages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class LanguageFragmentTest {

    @Test
    fun theEntryScreensLanguageItemListsTheCompanysLanguagesAndSavesTheChoice() = SupportServer().use { server ->
        server.state.company.add("languages", JsonParser.parseString("""[{"lang":"en","enabled":true},
            {"lang":"es","enabled":true},{"lang":"fr","enabled":false}]"""))
        val app = RuntimeEnvironment.getApplication() as SupportTestApp
        startSdk(app, server)
        val activity = openSupport(app)
        // The language menu item is clicked only once the entry screen reports Next as enabled.
        waitFor { activity.shown<EntryFragment>()?.takeIf { it.nextEnabled } }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.ujet_menu_item_entry_language))

        // The enabled languages, by name; choosing one and Next keeps it as the end user's language.
        val language = waitFor { activity.shown<LanguageFragment>()?.takeIf { it.languageNames != null } }
        assertEquals(listOf("English", "Español"), language.languageNames)
        language.requireView().findViewById<PickerListView>(R.id.picker_ui_listview).performItemClick(null, 1 + 2, 0)
        language.requireView().findViewById<View>(R.id.next_button).performClick()
        // Polled until the activity is finishing, which pressing Next is expected to cause.
        waitFor { activity.isFinishing.takeIf { it } }
        // The chosen language is read back through LocalRepository as the stored preference "es".
        assertEquals("es", LocalRepository.getInstance(app, ServiceProvider.provideConfiguration()).userPreferredLanguage)
    }
}
