package app.events

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import lh.EventCallback
import lh.EventType
import org.json.JSONObject

// The tracking client of a bundled SDK, as its event tasks and events use it.

/** A tracking event that can be sent: a network event source with its payload. */
interface Event : NetworkEventSource {
    fun getPayload(): JSONObject?
}

/** One tracked event of [type] at [timestamp], with an optional [value]. */
class TrackEvent @JvmOverloads constructor(val timestamp: Long, val type: EventType, val value: String? = null)

/** Sends tracking events and logs the client's own problems. */
object TrackingClient {
    private const val TAG = "TrackingClient"

    /** A tracker exists once the client has been set up. */
    @JvmStatic
    fun isReady(tracker: TrackingClient?): Boolean = tracker != null

    fun submitEvent(event: TrackEvent) = EventManager.queueEvent(event, false)

    fun logEvent(message: String) {
        Log.d(TAG, message)
    }

    fun logEventWithMessage(message: String, detail: String) {
        Log.d(TAG, "$message: $detail")
    }
}

/** Queues tracking events; it is initialized once it has its [storage]. */
object EventManager {
    /** Where the manager keeps the merchant account id. */
    class Storage {
        @Volatile
        var merchantAccountId: String? = null
    }

    @JvmField
    @Volatile
    var storage: Storage? = null

    private val queue = ArrayList<TrackEvent>()

    fun isInitialized(): Boolean = storage != null

    /** Adds [event] to the queue; a [priority] event goes to its front. */
    @Synchronized
    fun queueEvent(event: TrackEvent, priority: Boolean) {
        if (priority) queue.add(0, event) else queue.add(event)
    }
}

/** The account ids other than the merchant's, by kind. */
object AccountIdStore {
    @JvmField
    val accountIds: MutableMap<EventCallback, String> = HashMap()
}

/** A remotely configured feature flag. */
class FeatureFlag(private val disabled: Boolean) {
    fun isDisabled(): Boolean = disabled
}

/** The feature flags the client has received, by name. */
object ConfigAccessor {
    private val flags = HashMap<String, FeatureFlag>()

    /** The flag named [name], or null when none has been received. */
    @JvmStatic
    fun getConfig(name: String): FeatureFlag? = synchronized(flags) { flags[name] }
}

object ConnectivityLookup {
    @JvmStatic
    fun getConnectivityManager(context: Context): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
}
