/*
 * Robolectric test of the JS-facing BelviNorModule over UpdatesSchedulerImpl, with the work
 * scheduler replaced by a fake that records each call. JS calls isEnabled, setEnabled and
 * scheduleUpdate through JsHost with JSON argument arrays. The test checks the resolved answers
 * and the exact order of scheduler calls.
 */
package app.belvinor.bridge

import android.app.Application
import android.content.Context
import app.scheduling.UpdatesSchedulerImpl
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import scheduling.UpdatesScheduler

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BelviNorModuleTest {
    /** The work the scheduler was asked for, in order. */
    private val work = mutableListOf<String>()
    /**
     * Each call appends a label, and one-time work includes its delay, so the list captures both
     * order and arguments.
     */
    private val workScheduler = object : UpdatesScheduler {
        override fun schedulePeriodic() { work += "periodic" }
        override fun scheduleOneTime(delayMillis: Long) { work += "once after $delayMillis" }
        override fun cancel() { work += "cancel" }
    }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * UpdatesSchedulerImpl gets the recording fake and the "updates" preferences, and it reports
     * disabled until setEnabled is called.
     */
    private val updates = UpdatesSchedulerImpl(workScheduler, app.getSharedPreferences("updates", Context.MODE_PRIVATE))
    private val js = JsHost(listOf(BelviNorModule(ReactApplicationContext(app), updates).delegate))

    @Test
    fun jsSwitchesBackgroundUpdatesAndAsksForAnEarlyCheck() {
        assertEquals("""{"resolve":{"enabled":false}}""", js.call("BelviNorModule", "isEnabled").json)
        // This request arrives while updates are disabled, so it adds nothing to work.
        js.call("BelviNorModule", "scheduleUpdate", """[{"delayMillis":60000}]""")

        // Enabling resolves with an empty map and produces the "periodic" entry.
        assertEquals("""{"resolve":{}}""", js.call("BelviNorModule", "setEnabled", """[{"enabled":true}]""").json)
        assertEquals("""{"resolve":{"enabled":true}}""", js.call("BelviNorModule", "isEnabled").json)
        // Once updates are enabled, the 60000 ms request is passed on as one-time work with that
        // same delay.
        assertEquals("""{"resolve":{}}""", js.call("BelviNorModule", "scheduleUpdate", """[{"delayMillis":60000}]""").json)
        js.call("BelviNorModule", "setEnabled", "[{}]")

        // A check asked for while disabled is dropped; a missing "enabled" turns updates off.
        assertEquals(listOf("periodic", "once after 60000", "cancel"), work)
        assertEquals(false, updates.isEnabled())
    }
}
