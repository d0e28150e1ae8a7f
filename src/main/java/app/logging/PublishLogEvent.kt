/*
 * Hands log requests to the repository on a coroutine, without blocking the caller.
 */
package app.logging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PublishLogEvent(
    private val repository: LogRepository
) {
    /**
     * SupervisorJob keeps one failed publish from cancelling the scope and later publishes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Returns immediately, and on the main thread the publish runs at once until it first
     * suspends.
     */
    fun publish(event: LogRequest) {
        scope.launch {
            repository.publish(event)
        }
    }
}
