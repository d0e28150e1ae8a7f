/*
 * Tests the tracking chain from StartupChains end to end. Events reported through ErrorReporter
 * reach Datadog RUM only when their name passes the GP predicate. Sent events carry the platform
 * and build version parameters. A separate test drives the Datadog decorator directly: no matcher
 * means no change, a match adds the DATADOG destination once, and the prefix check is
 * case-sensitive.
 */
package app.tracking

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import analytics.lifecycle.GoToForegroundEvent
import android.app.Application
import android.os.Looper
import app.startup2.StartupChains
import com.datadog.android.rum.GlobalRum
import events.AppDataEvent
import events.Destination
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tracking.TrackingDecoratorFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppTrackingTest {
    private data class Event(override val name: String) : AnalyticsEvent {
        override val properties = mapOf("param_source" to "test")
    }

    @Test
    fun reportedGpEventsReachDatadogRumWithTheVersionParams() {
        StartupChains.install(RuntimeEnvironment.getApplication())
        // RUM events from earlier tests stay in the list, so only those after this count are
        // checked.
        val before = GlobalRum.get().events.size

        ErrorReporter.report(Event("gp_checkout_failed"))
        // The foreground event is expected in RUM under the name "gp_go_to_foreground", so it
        // passes the predicate.
        ErrorReporter.instance.track(GoToForegroundEvent)
        // This name lacks the "gp_" prefix, so no RUM event is expected for it.
        ErrorReporter.report(Event("checkout_opened"))
        shadowOf(Looper.getMainLooper()).idle()

        val sent = GlobalRum.get().events.drop(before)
        assertEquals(listOf("gp_checkout_failed", "gp_go_to_foreground"), sent.map { it.name })
        assertEquals("action:custom", sent[0].kind)
        assertEquals("test", sent[0].attributes["param_source"])
        // The version parameters are checked on the foreground event, the second one sent.
        assertEquals("9.15.0", sent[1].attributes["param_platform_version"])
        assertEquals("2023.09.09.1215", sent[1].attributes["param_build_version"])
    }

    @Test
    fun theDatadogDecoratorRoutesOnlyMatchedEventsAndOnlyOnce() = runBlocking {
        val decorator = TrackingDecoratorFactory.create().get()
        val unmatched = AppDataEvent(Event("gp_x"))
        // With no matcher added yet, the decorator returns the event unchanged.
        assertEquals(unmatched, decorator.decorate(unmatched))

        decorator.addMatcher(GpEventPredicate())
        val routed = decorator.decorate(unmatched)
        assertEquals(listOf(Destination.DATADOG), routed.destinations())
        // Decorating an already routed event returns an equal event, so DATADOG is not added a
        // second time.
        assertEquals(routed, decorator.decorate(routed))
        // The predicate is case-sensitive: an upper-case "GP_" prefix does not match.
        assertFalse(GpEventPredicate().matches(AppDataEvent(Event("GP_upper"))))
    }
}
