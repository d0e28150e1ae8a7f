/*
 * Stores an auth token and an optional user id in the default SharedPreferences and mirrors them
 * as an AuthState in a StateFlow. saveSession and clearSession write to the preferences first and
 * then update the flow. A preference listener reloads the state whenever either key changes, so
 * edits made elsewhere also reach observers. userId and token read the cached state, not the
 * preferences.
 */
package app.auth2

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.auth.AuthRepositoryWriter
import app.auth.AuthState
import app.auth.AuthenticationToken
import app.auth.UserId
import app.common.SingletonHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class AuthStore(private val prefs: SharedPreferences) : AuthRepositoryWriter {

    constructor(context: Context) : this(
        PreferenceManager.getDefaultSharedPreferences(context)
    )

    /**
     * The companion is a SingletonHolder built on the constructor that takes a Context.
     */
    companion object : SingletonHolder<AuthRepositoryWriter, Context>(::AuthStore)

    /**
     * Read from the preferences at construction, before init registers the listener, so a callback
     * always finds the flow initialised.
     */
    private val mutableState = MutableStateFlow(loadSession())

    // Kept in a field: SharedPreferences only holds weak references to its listeners.
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
            onPreferenceChanged(preferences, key)
        }

    init {
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override val userId: String?
        get() = currentSession()?.userId

    /**
     * The token is null whenever the cached state is not LoggedIn.
     */
    override val token: AuthenticationToken?
        get() = currentSession()?.token?.let(::AuthenticationToken)

    val state: StateFlow<AuthState>
        get() = mutableState

    override fun observeState(): Flow<AuthState> = state

    override suspend fun saveSession(authToken: String, userId: String?) {
        // A blank token throws IllegalArgumentException before the preferences are touched.
        require(authToken.isNotBlank()) { "authToken cannot be blank" }
        prefs.edit {
            putString("auth_token", authToken)
            // A null userId removes any stored id instead of leaving the previous user's id
            // behind.
            writeOptional("user_id", userId)
        }
        // The flow is set directly, so observers see the new session once this returns. The
        // listener may reload it afterwards from the stored values.
        mutableState.update { toSession(authToken, userId) }
    }

    override suspend fun clearSession() {
        prefs.edit {
            remove("auth_token")
            remove("user_id")
        }
        mutableState.update { AuthState.LoggedOut }
    }

    /**
     * Changes to other keys, or a null key, leave the state unchanged.
     */
    fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (key) {
            "user_id", "auth_token" -> mutableState.update { loadSession() }
        }
    }

    fun loadSession() = toSession(readStoredToken(), readStoredUserId())

    fun currentSession(): AuthState.LoggedIn? =
        mutableState.value as? AuthState.LoggedIn

    fun readStoredToken() =
        prefs.getString("auth_token", null)?.let(AuthenticationToken::validateToken)

    fun readStoredUserId() =
        prefs.getString("user_id", null)?.let(UserId::of)?.id

    /**
     * A null token, or one whose token comes out blank from AuthenticationToken.of, gives
     * LoggedOut whatever the user id is. Otherwise LoggedIn carries the user id, which may be
     * null.
     */
    fun toSession(token: String?, userId: String?) =
        token
            ?.let(AuthenticationToken::of)
            ?.token
            ?.takeIf(String::isNotBlank)
            ?.let { AuthState.LoggedIn(it, userId) }
            ?: AuthState.LoggedOut

    /**
     * A null value deletes the key, so a stale value never survives.
     */
    fun SharedPreferences.Editor.writeOptional(key: String, value: String?) {
        if (value == null) remove(key) else putString(key, value)
    }
}
