/*
 * Tests the callback number screen in its scheduled-call mode. The nested open() helper replaces
 * the fragment in the container with a new PhoneNumberInputFragment and waits until that instance
 * is resumed. The test checks that a short number keeps Next disabled, picks United Kingdom in the
 * country-code dialog, and sees the scheduled call created with +44 and the number. A second
 * open() shows the saved number and country filled in, and a number typed there goes into the
 * second call.
 */
package co.lorbemex.android.app.call.phonenumber

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.regionCode.RegionCodeDialogFragment
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/** The number to call back, with its country code, checked and saved for the next time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class PhoneNumberInputFragmentTest {

    @Test
    fun aBadNumberIsRefusedAndTheChosenCountrysNumberIsSaved() {
        SupportServer().use { server ->
            val app = RuntimeEnvironment.getApplication() as SupportTestApp
            startSdk(app, server)
            app.getSharedPreferences("co.lorbemex.android.data.menu", android.content.Context.MODE_PRIVATE).edit()
                .putInt("selected_menu_id", 1).commit()
            val activity = Robolectric.buildActivity(UjetActivity::class.java).setup().get()

            // As the time slot picker opens it (ScheduleTimePickerFragment.showDate).
            fun open(previous: PhoneNumberInputFragment? = null): PhoneNumberInputFragment {
                val current = waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) }
                FragmentUtils.replaceFragment(current, PhoneNumberInputFragment().apply {
                    arguments = Bundle().apply {
                        putString("call_create_type", "Scheduled")
                        // The scheduled date is 3,600,000 ms, one hour, after the current time, so
                        // it lies in the future.
                        putSerializable("scheduled_date", Date(System.currentTimeMillis() + 3600_000))
                    }
                }, "PhoneNumberInputFragment")
                // Comparing with previous makes the second open wait for the new instance, rather
                // than the old one still found under the same tag.
                return waitFor {
                    (activity.supportFragmentManager.findFragmentByTag("PhoneNumberInputFragment") as? PhoneNumberInputFragment)
                        ?.takeIf { it !== previous && it.isResumed && it.view != null }
                }
            }
            val fragment = open()
            val view = fragment.requireView()
            val number = view.findViewById<EditText>(R.id.phone_number)
            val next = view.findViewById<Button>(R.id.next_button)
            // The screen fills the number field by itself after opening. The test waits for that
            // fill before typing its own number.
            waitFor { number.text.toString().takeIf { it.isNotEmpty() } }

            number.setText("12345")
            // Five digits are not accepted as a number, so Next stays disabled.
            assertFalse(next.isEnabled)

            view.findViewById<Button>(R.id.country_code).performClick()
            val dialog = waitFor {
                activity.supportFragmentManager.findFragmentByTag(RegionCodeDialogFragment::class.java.simpleName)
                    as? RegionCodeDialogFragment
            }.requireDialog()
            dialog.findViewById<EditText>(R.id.country_search).setText("United Kingdom")
            val list = dialog.findViewById<ListView>(R.id.country_list_view)
            // The search narrows the list. It is clicked only once exactly one country is left, so
            // position 0 is United Kingdom.
            waitFor { list.adapter?.takeIf { it.count == 1 } }
            list.performItemClick(null, 0, 0)
            waitFor { view.findViewById<Button>(R.id.country_code).text.toString().takeIf { it == "+44" } }

            number.setText("7400123456")
            waitFor { next.takeIf { it.isEnabled } }.performClick()
            val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
            // The call joins the chosen code and the local number with a space.
            assertEquals("+44 7400123456", call.get("phone_number").asString)

            // The next time the number and its country are filled in.
            val again = open(fragment).requireView()
            val saved = again.findViewById<EditText>(R.id.phone_number)
            waitFor { saved.text.toString().takeIf { it == "7400123456" } }
            assertEquals("+44", again.findViewById<Button>(R.id.country_code).text.toString())

            // Another number for that country can be typed, and the call takes it.
            saved.setText("7400654321")
            assertEquals("7400654321", saved.text.toString())
            again.findViewById<Button>(R.id.next_button).performClick()
            // getOrNull(1) waits for a second call record. The first, from the earlier Next, stays
            // at index 0.
            assertEquals("+44 7400654321", waitFor { CallEndpoints.calls(server).getOrNull(1) }.get("phone_number").asString)
        }
    }
}
