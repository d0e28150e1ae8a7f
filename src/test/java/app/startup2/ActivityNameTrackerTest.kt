/*
 * Checks that the activity name tracker logs exactly one "screen_view" entry for each activity
 * that appears, even when an activity goes through pause, stop, start and resume again. The test
 * installs the shared logging chains, attaches the tracker to the application's lifecycle
 * callbacks, drives two activities and reads back the Datadog log entries added since the test
 * began.
 */
package app.startup2

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.datadog.android.Datadog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityNameTrackerTest {
    class CheckoutActivity : Activity()

    @Test
    fun eachNewScreenIsLoggedOnceToDatadog() {
        val app = RuntimeEnvironment.getApplication()
        StartupChains.install(app)
        app.registerActivityLifecycleCallbacks(ActivityNameTracker())
        /**
         * Datadog.logs keeps growing across tests in this process, so only the entries after this
         * count are checked.
         */
        val before = Datadog.logs.size

        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java).setup()
        /**
         * Showing the same activity again after pause and stop must not add a second entry for
         * CheckoutActivity.
         */
        checkout.pause().stop().start().resume()
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val screens = Datadog.logs.drop(before).filter { it.message == "screen_view" }
        /**
         * The expected screen_class values are the simple class names, so the nested class gives
         * "CheckoutActivity" and the base class gives "Activity".
         */
        assertEquals(listOf("CheckoutActivity", "Activity"), screens.map { it.attributes["screen_class"] })
    }
}
