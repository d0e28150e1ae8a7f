/*
 * Adds suspending calls to the read-only repository that store a session or clear it.
 */
package app.auth

interface AuthRepositoryWriter : AuthRepository {
   public suspend fun saveSession(authToken: String, userId: String?)

   public suspend fun clearSession()
}
