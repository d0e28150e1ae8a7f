package app.auth

class AuthStateObserver(repository: AuthRepository) {
   private val repository: AuthRepository

   init {
      this.repository = repository;
   }

   /**
    * Passes the repository stream through unchanged, exposing neither token nor userId.
    */
   public fun observeState(): ob0.f_2<AuthState> {
      return this.repository.observeState();
   }
}
