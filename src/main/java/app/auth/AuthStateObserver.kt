/*
 * Wraps the repository's state flow in a callable object, so callers write observer() instead of
 * calling observeState().
 */
package app.auth

import kotlinx.coroutines.flow.Flow

class AuthStateObserver(repository: AuthRepository) {
   private val repository: AuthRepository

   init {
      this.repository = repository;
   }

   /**
    * Returns the repository's flow as it is, with no filtering or mapping.
    */
   public operator fun invoke(): Flow<AuthState> {
      return this.repository.observeState();
   }
}
