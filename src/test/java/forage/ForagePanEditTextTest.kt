/*
 * Types into ForagePanEditText's input and reads back both the formatted text and whether
 * fieldState() reports the number complete. Grouping and maximum length follow the card's leading
 * digits. For example, 17 digits starting 5077 are cut to 16 in four groups of 4, and 20 digits
 * starting 610098 are cut to 19 as 6-4-4-3-2.
 */
package forage

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForagePanEditTextTest {
    private val field = ForagePanEditText(RuntimeEnvironment.getApplication())

    /**
     * Every call replaces the whole text, so results do not depend on earlier calls.
     */
    private fun type(text: String): Pair<String, Boolean> {
        field.input.setText(text)
        return field.input.text.toString() to field.fieldState().isComplete
    }

    @Test
    fun groupsAndCutsTheNumberByItsStateLength() {
        // 15 digits group as 4-4-4-3 and are not yet complete.
        assertEquals("5077 1912 3456 789" to false, type("507719123456789"))
        assertEquals("5077 1912 3456 7890" to true, type("50771912345678901"))
        // The dashes are dropped; the 18 digits group as 6-4-5-2-1 and count as complete.
        assertEquals("600890 1234 56789 01 2" to true, type("6008-9012-3456-7890-12"))
        assertEquals("610098 1234 5678 901 23" to true, type("61009812345678901234"))
    }

}
