/*
 * Forwards app events to Datadog RUM as custom user actions. isEnabled reports whether the Datadog
 * SDK is initialized. trackEvent sends only AppDataEvent instances, using their name and
 * attributes, and passes over every other event type without effect.
 */
package tracking

import events.AppDataEvent
import events.AppEvent
import listeners.TrackingListener
import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumActionType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DatadogTrackingListener : TrackingListener<AppEvent> {

    override suspend fun isEnabled(): Boolean {
        return Datadog.isInitialized()
    }

    override suspend fun trackEvent(request: AppEvent) {
        // The continuation resumes right after addUserAction returns, so the caller resumes
        // without waiting on any callback.
        suspendCoroutine { continuation ->
            when (request) {
                is AppDataEvent -> {
                    val (name, attributes) = request.name to request.attributes
                    GlobalRum.get().addUserAction(RumActionType.CUSTOM, name, attributes)
                }
            }
            continuation.resume(Unit)
        }
    }

    override val key: String
        get() = "DatadogTrackingListener"

}
