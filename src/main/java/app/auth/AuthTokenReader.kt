/*
 * Reads the raw token string through GetAuthenticatedState, giving null when there is no token.
 */
package app.auth

class AuthTokenReader(getAuthenticatedState: GetAuthenticatedState) {
   private val getAuthenticatedState: GetAuthenticatedState

   public val token: String?
      get() {
         // The inline token class is unwrapped here, so callers get a plain String.
         return this.getAuthenticatedState.token?.token;
      }

   init {
      this.getAuthenticatedState = getAuthenticatedState;
   }
}
