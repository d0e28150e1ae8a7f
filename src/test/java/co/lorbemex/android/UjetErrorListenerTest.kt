/*
 * Checks that a sign-in the support server refuses reaches the host app's error listener as the
 * authentication error code. An unknown company key is written to the SDK's config preferences and
 * the listener is registered before the SDK starts. Support then starts, the activity Ujet.start
 * launched is built, and the test waits for the first code recorded.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.server.SupportServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An error the SDK meets reaches the host app's error listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SupportTestApp::class, sdk = [35])
class UjetErrorListenerTest {
    private val app get() = RuntimeEnvironment.getApplication() as SupportTestApp

    @Test
    fun anAuthenticationFailureReachesTheHostsErrorListener() = SupportServer().use { server ->
        // A company the support server does not know refuses the sign-in.
        app.getSharedPreferences("co.lorbemex.android.internal.config", Context.MODE_PRIVATE)
            .edit().putString("company_key", "unknown-company").commit()
        val codes = ArrayList<Int>()
        // The listener and the waitFor block both touch codes, so each access takes the list's
        // lock.
        Ujet.setUjetErrorListener { code -> synchronized(codes) { codes.add(code) }; true }
        startSdk(app, server)
        Ujet.start(UjetStartOptions.Builder().setMenuKey("support").build())
        Robolectric.buildActivity(UjetActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(UjetErrorCode.AUTHENTICATION_ERROR.errorCode, waitFor { synchronized(codes) { codes.firstOrNull() } })
    }
}
