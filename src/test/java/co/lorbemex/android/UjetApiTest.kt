package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.activity.UjetRestoreActivity
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.server.CallEndpoints
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.io.File

/** The SDK's public API as the host app calls it, against the support server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetApiTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    /** A voice call from the channel menu, as UjetCallServiceTest places it; the device then lists its service as running. */
    private fun placeCall(server: SupportServer): ServiceController<UjetCallService> {
        val service = placeVoipCall(app)
        waitFor { CallEndpoints.calls(server).firstOrNull() }
        reportRunning(app, UjetCallService::class.java)
        return service
    }

    @Test
    fun anIvrCallPushOpensTheSupportScreenForThatCall() = SupportServer().use { server ->
        startSdk(app, server)
        val handled = UjetPushHandler(app).handle(mapOf("ujet_noti_type" to "call_connected", "call_id" to "9", "call_type" to "IvrCall"))
        assertTrue(handled)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UjetActivity::class.java.name, intent.component!!.className)
        assertEquals(9, intent.getIntExtra("pstn_call_id", 0))
    }

    @Test
    fun clearUserDataErasesTheSdksStoredDataButTheDeviceSignIn() = SupportServer().use { server ->
        startSdk(app, server)
        Ujet.start(UjetStartOptions.Builder().setMenuKey("support").build())
        Robolectric.buildActivity(UjetActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { server.requests.firstOrNull { it.startsWith("GET /api/v2/menus") } }

        Ujet.clearUserData()
        val sdkPrefs = File(app.filesDir.parent, "shared_prefs").list()!!.map { it.removeSuffix(".xml") }
            .filter { it.startsWith("co.lorbemex.android") && it != "co.lorbemex.android.data.auth" }
        assertTrue(sdkPrefs.isNotEmpty())
        sdkPrefs.forEach { assertEquals(it, emptyMap<String, Any>(), app.getSharedPreferences(it, Context.MODE_PRIVATE).all) }
        assertFalse(app.getSharedPreferences("co.lorbemex.android.data.auth", Context.MODE_PRIVATE).contains("auth_token"))
    }

    @Test
    fun aCrashDuringACallReopensTheCallAndItsLogReachesTheServer() = SupportServer().use { server ->
        Thread.setDefaultUncaughtExceptionHandler(null) // a fresh process: no handler of an earlier test's app
        startSdk(app, server)
        val service = placeCall(server)
        // 85: Ujet.init installed the crash handler; this is the part of uncaughtException before
        // it ends the process (which would end the test's JVM).
        val handler = Thread.getDefaultUncaughtExceptionHandler() as CrashHandler
        handler.restoreAfterCrash(IllegalStateException("boom"))
        val restore = shadowOf(app).nextStartedActivity
        assertEquals(UjetRestoreActivity::class.java.name, restore.component!!.className)
        Robolectric.buildActivity(UjetRestoreActivity::class.java, restore).setup()
        assertEquals(UjetCallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // 87: the restore logs the crash and flushes the remote log to the server's log proxy.
        val log = waitFor {
            server.state.records("logs").firstOrNull { it.get("message")?.asString == "UNCAUGHT EXCEPTION" }
        }
        assertEquals("error", log.get("loglevel").asString)

        // 56: setOptions takes the crash handler off again.
        Ujet.setOptions(UjetOption.Builder().setUncaughtExceptionHandlerEnabled(false).build())
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // The crash ends the process, and with it the call service and the SDK's session state.
        service.destroy()
        CommunicationSessionTracker.instance = null
    }
}
