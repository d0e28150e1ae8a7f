/*
 * Turns the repository's raw session values into typed ones: the token as stored, and the user id
 * wrapped in UserId.
 */
package app.auth

class GetAuthenticatedState(repository: AuthRepository) {
   private val repository: AuthRepository

   init {
      this.repository = repository;
   }

   public val userId: UserId?
      get() {
         // UserId.of maps a blank id to null, so a stored "" or "  " comes out as no id, the same
         // as a missing one.
         return this.repository.userId?.let(UserId::of);
      }

   public val token: AuthenticationToken?
      get() {
         return this.repository.token;
      }
}
