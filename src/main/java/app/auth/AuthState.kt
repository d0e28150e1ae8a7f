package app.auth

sealed class AuthState {
   public object LoggedOut : AuthState()

   /**
    * userId is nullable, so a login can carry only a token.
    */
   public data class LogIn(val token: AuthenticationToken, val userId: UserId?) : AuthState()
}
