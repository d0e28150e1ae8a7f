package app.auth

interface AuthRepository {
   /**
    * Both may be null; AuthState.LogIn allows a token without a userId.
    */
   public val token: AuthenticationToken?

   public val userId: UserId?

   public fun observeState(): ob0.f_2<AuthState>
}
