package listeners

/**
 * Receives the tracked events routed to its destination, while it is enabled.
 */
interface TrackingListener<E> {
    val key: String

    suspend fun isEnabled(): Boolean = true

    suspend fun trackEvent(request: E)
}
