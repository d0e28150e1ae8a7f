/*
 * Checks through a JS host that the auth module's login writes a session into the AuthStore and
 * logout clears it. A blank token must be rejected without storing anything.
 */
package reactnative.auth

import android.app.Application
import app.auth.AuthState
import app.auth2.AuthStore
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = AuthStore(app)
    private val js = JsHost(listOf(AuthModuleImpl(ReactApplicationContext(app), store).nativeModule))

    @Test
    fun loginStoresTheSessionAndLogoutClearsIt() {
        assertEquals("""{"resolve":{}}""", js.call("AuthModule", "login", """[{"token":"tok-1","userId":"42"}]""").json)
        // A second AuthStore built on the same application sees the session, so login keeps it
        // where any store of this application reads it, not only in the module's instance.
        assertEquals(AuthState.LoggedIn("tok-1", "42"), AuthStore(app).state.value)

        assertEquals("""{"resolve":{}}""", js.call("AuthModule", "logout").json)
        assertEquals(AuthState.LoggedOut, store.state.value)
    }

    @Test
    fun aBlankTokenIsRejectedAndNoSessionIsStored() {
        val outcome = js.call("AuthModule", "login", """[{"token":"  "}]""")

        // A token of spaces counts as blank, and the promise is rejected with the generic code
        // E_UNKNOWN_ERROR.
        assertEquals("E_UNKNOWN_ERROR", outcome.code)
        assertEquals(AuthState.LoggedOut, store.state.value)
    }
}
