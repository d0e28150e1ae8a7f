/*
 * Tests scheduling a callback from the time picker and the call that comes for it. The schedule
 * helper starts the SDK, saves a menu choice and opens the time picker activity. It then reads the
 * slot the presenter has selected and confirms the end user's prefilled number on the number
 * screen. Last, it waits for the server to record the call and for the confirmation dialog. One
 * test compares the recorded call with that slot and number. The other returns to support while
 * the callback is pending and lets an agent's push for the same call open the incoming call
 * screen.
 */
package co.lorbemex.android.app.call.scheduled.timepicker

import android.content.Context
import android.widget.Button
import android.widget.TextView
import co.lorbemex.android.R
import co.lorbemex.android.SupportTestApp
import co.lorbemex.android.Ujet
import co.lorbemex.android.UjetPushHandler
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.call.scheduled.call.ScheduledCallDialogFragment
import co.lorbemex.android.app.call.scheduled.call.UjetScheduledCallActivity
import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.startSdk
import co.lorbemex.android.started
import co.lorbemex.android.waitFor
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A callback scheduled in a time slot the support server offers, and its call when the slot comes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class ScheduleTimePickerFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    /** The channel screen's scheduled call (ChannelFragment.openScheduledCall): the offered slot, the end user's number. */
    private fun schedule(server: SupportServer): Pair<String, JsonObject> {
        startSdk(app, server)
        // The menu chosen on the menu screen, as the menu choice saves it.
        app.getSharedPreferences("co.lorbemex.android.data.menu", Context.MODE_PRIVATE).edit()
            .putInt("selected_menu_id", 1).commit()
        UjetScheduleTimePickerActivity.start(app, null)
        val activity = Robolectric.buildActivity(UjetScheduleTimePickerActivity::class.java, started(app, UjetScheduleTimePickerActivity::class.java))
            .setup().get()
        // The test waits for Next to be enabled before reading the presenter, whose timeSlots are
        // force-unwrapped below.
        val picker = waitFor {
            (activity.supportFragmentManager.findFragmentByTag("ScheduleTimePickerFragment") as? ScheduleTimePickerFragment)
                ?.takeIf { it.nextButton?.isEnabled == true }
        }
        // The slot is read before Next is clicked, so it is the one selected when the call is
        // scheduled.
        val slot = picker.presenter!!.run { timeSlots!![timeSlotIndex] }
        picker.nextButton!!.performClick()

        // The number to call back: the end user's own, filled in.
        val next = waitFor {
            (activity.supportFragmentManager.findFragmentByTag("PhoneNumberInputFragment") as? PhoneNumberInputFragment)
                ?.view?.findViewById<Button>(R.id.next_button)?.takeIf { it.isEnabled }
        }
        next.performClick()
        val call = waitFor { CallEndpoints.calls(server).firstOrNull() }
        waitFor { activity.supportFragmentManager.findFragmentByTag("ScheduleConfirmDialogFragment") }
        return slot to call
    }

    @Test
    fun aCallbackIsScheduledInTheServersTimeSlot() {
        SupportServer().use { server ->
            val (slot, call) = schedule(server)
            assertEquals("scheduled", call.get("status").asString)
            // Both times are parsed before comparing, so the same instant written in different
            // formats still matches.
            assertEquals(TimeUtil.parseTime(slot), TimeUtil.parseTime(call.get("scheduled_at").asString))
            assertEquals("+1 2015550123", call.get("phone_number").asString)
        }
    }

    @Test
    fun theScheduledCallRingsWhenItsPushComes() {
        SupportServer().use { server ->
            val call = schedule(server).second
            val callId = call.get("id").asInt
            // The end user comes back to support while the callback is pending.
            Ujet.start()
            // With the callback pending, the support activity goes on to start
            // UjetScheduledCallActivity, which is built next.
            Robolectric.buildActivity(UjetActivity::class.java, started(app, UjetActivity::class.java)).setup()
            val waiting = Robolectric.buildActivity(UjetScheduledCallActivity::class.java, started(app, UjetScheduledCallActivity::class.java))
                .setup().get()
            // The waiting text names the company calling back (no agent is assigned yet).
            val text = waitFor {
                (waiting.supportFragmentManager.findFragmentByTag(ScheduledCallDialogFragment::class.java.simpleName) as? ScheduledCallDialogFragment)
                    ?.dialog?.findViewById<TextView>(R.id.schedule_description)?.text?.toString()?.takeIf { "call you" in it }
            }
            // The text is also the assertion message, so a failure shows the whole waiting text.
            assertTrue(text, text.startsWith("MiroBex"))

            // The slot comes: the server calls the end user back.
            val push = CallEndpoints.agentCalls(server, call.get("end_user_id").asInt, existingCallId = callId)
            // The push names the scheduled call through existingCallId, so the incoming call
            // screen must carry that call's id.
            assertTrue(UjetPushHandler(app).handle(push))
            // The waiting screen finishes once the push for its call is handled.
            waitFor { waiting.isFinishing.takeIf { it } }
            assertEquals(callId, started(app, UjetIncomingCallActivity::class.java).getIntExtra("call_id", 0))
        }
    }
}
