package tracking

import events.AppDataEvent
import events.AppEvent
import listeners.TrackingListener
import z8.d_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DatadogTrackingListener : TrackingListener<AppEvent> {

    override suspend fun isEnabled(): Boolean {
        return t7.b_2.d()
    }

    override suspend fun trackEvent(request: AppEvent) {
        // Resumes right after the call; requests other than AppDataEvent are dropped.
        suspendCoroutine { continuation ->
            when (request) {
                is AppDataEvent -> {
                    val (name, attributes) = request.name to request.attributes
                    z8.b_2.c().g(d_2.CUSTOM, name, attributes)
                }
            }
            continuation.resume(Unit)
        }
    }

    /**
     * Constant name that identifies this listener.
     */
    override val key: String
        get() = "DatadogTrackingListener"

}
