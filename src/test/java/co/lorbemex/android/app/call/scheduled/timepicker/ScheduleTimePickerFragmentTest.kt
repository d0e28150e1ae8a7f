package co.lorbemex.android.app.call.scheduled.timepicker

import android.content.Context
import android.widget.Button
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.startSdk
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 70: a callback scheduled in a time slot the support server offers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class ScheduleTimePickerFragmentTest {

    @Test
    fun aCallbackIsScheduledInTheServersTimeSlot() {
        SupportServer().use { server ->
            val app = RuntimeEnvironment.getApplication() as SupportTestApp
            startSdk(app, server)
            // The menu chosen on the menu screen, as the menu choice saves it.
            app.getSharedPreferences("co.lorbemex.android.data.menu", Context.MODE_PRIVATE).edit()
                .putInt("selected_menu_id", 1).commit()
            // The channel screen's scheduled call (ChannelFragment.openScheduledCall).
            UjetScheduleTimePickerActivity.start(app, null)
            val activity = Robolectric.buildActivity(UjetScheduleTimePickerActivity::class.java, shadowOf(app).nextStartedActivity)
                .setup().get()
            val picker = waitFor {
                (activity.supportFragmentManager.findFragmentByTag("ScheduleTimePickerFragment") as? ScheduleTimePickerFragment)
                    ?.takeIf { it.nextButton?.isEnabled == true }
            }
            val slot = picker.presenter!!.run { timeSlots!![timeSlotIndex] }
            picker.nextButton!!.performClick()

            // The number to call back: the end user's own, filled in.
            val next = waitFor {
                (activity.supportFragmentManager.findFragmentByTag("PhoneNumberInputFragment") as? PhoneNumberInputFragment)
                    ?.view?.findViewById<Button>(R.id.next_button)?.takeIf { it.isEnabled }
            }
            next.performClick()

            val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
            assertEquals("scheduled", call.get("status").asString)
            assertEquals(TimeUtil.parseTime(slot), TimeUtil.parseTime(call.get("scheduled_at").asString))
            assertEquals("+1 2015550123", call.get("phone_number").asString)
            waitFor { activity.supportFragmentManager.findFragmentByTag("ScheduleConfirmDialogFragment") }
        }
    }
}
