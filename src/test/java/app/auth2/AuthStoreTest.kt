/*
 * Robolectric tests of AuthStore over the "auth" SharedPreferences. They cover how saveSession
 * replaces an earlier session, how a blank token is refused, and how values written straight into
 * the preferences show up in the store's state and userId.
 */
package app.auth2

import android.app.Application
import android.content.Context
import app.auth.AuthState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthStoreTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE)
    private val store = AuthStore(prefs)

    @Test
    fun aNewSessionWithoutUserIdDropsTheEarlierUsersId() = runBlocking {
        store.saveSession("token-1", "user-1")
        // The second session has a null user id. It must remove user_id instead of keeping
        // "user-1".
        store.saveSession("token-2", null)

        assertEquals(AuthState.LoggedIn("token-2", null), store.state.value)
        assertNull(prefs.getString("user_id", null))
        // A new AuthStore over the same preferences reads token-2, which shows the session was
        // persisted and not only held in memory.
        assertEquals("token-2", AuthStore(prefs).token?.token)
    }

    @Test
    fun aBlankTokenIsRefusedAndNothingIsStored() {
        // A token made only of whitespace throws IllegalArgumentException. The state stays
        // LoggedOut and no auth_token is written.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { store.saveSession(" ", "user-1") } }

        assertEquals(AuthState.LoggedOut, store.state.value)
        assertNull(prefs.getString("auth_token", null))
    }

    @Test
    fun aSessionWrittenElsewhereInThePreferencesIsPickedUp() {
        // These values are committed outside the store. state and userId still report them, so the
        // store reads the auth_token and user_id keys.
        prefs.edit().putString("auth_token", "token-3").putString("user_id", "user-3").commit()

        assertEquals(AuthState.LoggedIn("token-3", "user-3"), store.state.value)
        assertEquals("user-3", store.userId)
    }
}
