package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkMonitor(
    private val onDisconnected: (() -> Unit)? = null,
    private val onReconnected: (() -> Unit)? = null
) {

    /**
     * Set only in register. Calling isOffline or unregister before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectivityManager: ConnectivityManager

    /**
     * Lazy, so register and unregister pass the same callback and receiver instances, which the
     * system matches by identity.
     */
    private val networkCallback by lazy {
        NetworkChangeCallback(this, onReconnected, onDisconnected)
    }

    private val airplaneModeReceiver by lazy {
        AirplaneModeReceiver(this)
    }

    var networkCallbackRegistered = false
    /**
     * Kept by [AirplaneModeReceiver] from the system's airplane mode broadcasts.
     */
    @JvmField var airplaneModeEnabled = false
    var receiverRegistered = false
    /**
     * When true, isOffline returns false without consulting connectivityManager.
     */
    internal var alwaysConnected: Boolean = false

    fun isOffline(): Boolean = if (alwaysConnected) {
        false
    } else {
        // No active network, or no capabilities for it, counts as offline.
        val network = connectivityManager.activeNetwork ?: return true
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return true
        !(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    /**
     * Register network and airplane mode callback and receiver.
     */
    fun register(context: Context) {
        // Only networks with internet capability on Wi-Fi or cellular are tracked by the callback.
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        context.registerReceiver(
            airplaneModeReceiver,
            IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        )
    }

    /**
     * Unregister network and airplane mode callback and receiver.
     * Any [Exception] is rethrown wrapped in a [RuntimeException].
     */
    fun unregister(context: Context) {
        // Any failure, including a call with no prior register, surfaces as RuntimeException. If
        // the network callback fails, the receiver is not unregistered.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            context.unregisterReceiver(airplaneModeReceiver)
        } catch (e: Exception) {
            throw RuntimeException("Failed unregister network connection callback", e)
        }
    }
}
