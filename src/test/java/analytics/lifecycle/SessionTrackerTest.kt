/*
 * Robolectric tests of the session tracker that SessionTrackerFactory builds over an AuthStore on
 * the "auth" preferences. The first test checks that syncUserIdentity copies the stored user id
 * into Datadog.userId and that clearUserIdentity removes it. The second checks that
 * reportWhenForeground holds back an error report while the process lifecycle is stopped. It sends
 * the report as a RUM event once the process resumes.
 */
package analytics.lifecycle

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth2.AuthStore
import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRum
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionTrackerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = AuthStore(app.getSharedPreferences("auth", Context.MODE_PRIVATE))

    @Test
    fun theDatadogUserFollowsTheSignedInUser() {
        val tracker = SessionTrackerFactory.create { store }.get()
        assertNull(Datadog.userId)

        runBlocking { store.saveSession("token-1", "user-1") }
        // syncUserIdentity reads "user-1", which saveSession just wrote into the same store.
        tracker.syncUserIdentity()
        assertEquals("user-1", Datadog.userId)

        tracker.clearUserIdentity()
        assertNull(Datadog.userId)
    }

    @Test
    fun anErrorIsReportedOnceTheAppIsOnScreen() {
        Datadog.initialize(app)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The process lifecycle is moved to ON_STOP before the tracker is made, so the app counts
        // as in the background from the start.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // The events already recorded are counted first, so the test looks only at what this
        // tracker adds.
        val before = GlobalRum.get().events.size
        val tracker = SessionTrackerFactory.create { store }.get()

        tracker.reportWhenForeground("restored after process death")
        // Three seconds of main-looper time pass with the process stopped, and no event may be
        // added in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(before, GlobalRum.get().events.size)
        // ON_RESUME puts the process in the foreground. The looper is idled again so the held
        // report can go out.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val reported = GlobalRum.get().events.drop(before)
        // Exactly one new event is expected, of kind "error:source", named with the message given
        // to reportWhenForeground.
        assertEquals(listOf("error:source" to "restored after process death"), reported.map { it.kind to it.name })
    }
}
