/*
 * Read-only view of the current session: its token, user id, and a flow of session state changes.
 */
package app.auth

import kotlinx.coroutines.flow.Flow

interface AuthRepository {
   public val token: AuthenticationToken?

   public val userId: String?

   public fun observeState(): Flow<AuthState>
}
