/*
 * Suspending contract to check for, install and query pending updates, with results reported as
 * UpdateState.
 */
package app.update

interface UpdateSource {
    suspend fun checkForUpdate(): UpdateState
    suspend fun installUpdate(): UpdateState
    suspend fun hasPendingUpdate(): Boolean
}
