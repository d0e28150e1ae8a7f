/*
 * Covers logging from Logger2 to logcat and Datadog, and the routing rules of
 * UserIdEventMapper.filterEvent. The first test goes through the installed startup chains. Both an
 * error and a debug line must reach logcat, but only the error reaches Datadog, tagged with the
 * user id, its properties and service details. The remaining tests call filterEvent directly with
 * a configuration, a user id or null, and an event. They check whether the event comes back
 * unchanged or with LogDestination.DATADOG in logTo. An event already bound for Datadog only gains
 * the user id.
 */
package datadog.logging

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import app.auth.AuthTokenReader
import app.auth.GetAuthenticatedState
import app.auth2.AuthStore
import app.logging.ExceptionLog
import app.logging.LogDestination
import app.logging.LogLevel2
import app.logging.ScreenView
import app.logging.StandardLog
import app.logging2.Logger2
import app.startup2.StartupChains
import com.datadog.android.Datadog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatadogLoggingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * AuthStore reads and writes a private "auth" preferences file.
     */
    private val store = AuthStore(app.getSharedPreferences("auth", Context.MODE_PRIVATE))
    /**
     * The mapper's configuration provider and token reader are fixed here; the direct tests pass
     * their own configuration to filterEvent.
     */
    private val mapper = UserIdEventMapper(
        { LoggingConfiguration(LoggingConfiguration.LoggingVerbosity.Basic, trackLoggedOutUsers = false) },
        AuthTokenReader(GetAuthenticatedState(store)),
    )

    @Test
    fun logsReachLogcatAndOnlyErrorsOfKnownUsersReachDatadog() {
        StartupChains.install(app)
        // Only Datadog logs added after this count are compared.
        val before = Datadog.logs.size

        Logger2.error("Checkout", "payment failed", mapOf("step" to 2))
        Logger2.logDebug("Checkout", "cart opened")
        shadowOf(Looper.getMainLooper()).idle()

        val logcat = ShadowLog.getLogsForTag("Checkout").map { it.type to it.msg }
        // The logcat line appends the properties, including the added user_id, after the message.
        assertTrue(logcat.contains(Log.ERROR to "payment failed, properties={step=2, user_id=token-7}"))
        assertTrue(logcat.contains(Log.DEBUG to "cart opened"))
        val sent = Datadog.logs.drop(before)
        // The debug line is absent from Datadog, so only "payment failed" is sent.
        assertEquals(listOf("payment failed"), sent.map { it.message })
        assertEquals("token-7", sent[0].attributes["user_id"])
        // The step property keeps its Int type in the Datadog attributes.
        assertEquals(2, sent[0].attributes["step"])
        assertEquals("Checkout", sent[0].attributes["event_tag"])
        assertEquals("com.main.mirobex", sent[0].service)
        assertEquals("9.15.0", sent[0].attributes["version_name"])
    }

    @Test
    fun basicVerbosityRoutesErrorsAndScreensOfTrackableUsersOnly() {
        val basic = LoggingConfiguration(LoggingConfiguration.LoggingVerbosity.Basic, trackLoggedOutUsers = false)
        val info = StandardLog("t", "m", emptyMap(), LogLevel2.Info, emptyList())
        val error = ExceptionLog("t", "m", emptyMap(), IllegalStateException(), emptyList())
        val screen = ScreenView("Main", emptyList())

        // Under Basic, an info log returns unchanged, which means it is not routed.
        assertEquals(info, mapper.filterEvent(basic, "u", info))
        // Errors and screen views of a known user are routed to Datadog.
        assertEquals(listOf(LogDestination.DATADOG), mapper.filterEvent(basic, "u", error).logTo)
        assertEquals(listOf(LogDestination.DATADOG), mapper.filterEvent(basic, "u", screen).logTo)
        // With no user and logged-out tracking off, the error returns unchanged.
        assertEquals(error, mapper.filterEvent(basic, null, error))
        assertEquals(
            listOf(LogDestination.DATADOG),
            mapper.filterEvent(basic.copy(trackLoggedOutUsers = true), null, error).logTo,
        )
    }

    @Test
    fun verboseRoutesInfoButNeverDebugAndNoneRoutesNothing() {
        val verbose = LoggingConfiguration(LoggingConfiguration.LoggingVerbosity.Verbose, trackLoggedOutUsers = true)
        val info = StandardLog("t", "m", emptyMap(), LogLevel2.Info, emptyList())
        val debug = info.copy(logLevel = LogLevel2.Debug)

        // Verbose routes info logs, even without a user, because logged-out tracking is on.
        assertEquals(listOf(LogDestination.DATADOG), mapper.filterEvent(verbose, null, info).logTo)
        // Debug returns unchanged even under Verbose.
        assertEquals(debug, mapper.filterEvent(verbose, "u", debug))
        // None routes nothing, not even info logs.
        assertEquals(info, mapper.filterEvent(verbose.copy(loggingVerbosity = LoggingConfiguration.LoggingVerbosity.None), "u", info))
    }

    @Test
    fun anEventAlreadyForDatadogOnlyGetsTheUserId() {
        val none = LoggingConfiguration(LoggingConfiguration.LoggingVerbosity.None, trackLoggedOutUsers = false)
        val routed = StandardLog("t", "m", emptyMap(), LogLevel2.Debug, listOf(LogDestination.DATADOG))

        // The empty properties gain only the user id, even under None, because the event is
        // already routed.
        assertEquals(mapOf("user_id" to "u"), (mapper.filterEvent(none, "u", routed) as StandardLog).properties)
        // Without a user id, an already routed event returns unchanged.
        assertEquals(routed, mapper.filterEvent(none, null, routed))
    }
}
