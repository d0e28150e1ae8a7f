/*
 * A session is either logged out or logged in with a token and an optional user id.
 */
package app.auth

sealed class AuthState {
   public object LoggedOut : AuthState()

   public data class LoggedIn(val token: String, val userId: String?) : AuthState()
}
