package co.lorbemex.android

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

/**
 * Callback that updates the [NetworkMonitor]'s connected state on network state changed.
 * [onAvailableCallback] is triggered on any available network state change.
 */
class NetworkChangeCallback(
    val networkState: NetworkMonitor,
    val onAvailableCallback: (() -> Unit)?,
    val onLostCallback: (() -> Unit)?
): ConnectivityManager.NetworkCallback() {

    val activeNetworks = ArrayList<Network>()

    override fun onAvailable(network: Network) {
        val isNetworkAdded = !activeNetworks.contains(network)
        activeNetworks.addIfTrue(isNetworkAdded, network)

        // The flag is true when alwaysConnected is set or no tracked network remains.
        val isAlwaysConnected = networkState.alwaysConnected || activeNetworks.isEmpty()
        networkState.networkCallbackRegistered = isAlwaysConnected

        // The network count is only logged below Android S
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // ConnectivityManager.allNetworks is deprecated from API 31.
            Logger3.logDebug("Network is available. Available network count - ${networkState.connectivityManager.allNetworks.size}")
        }
        onAvailableCallback?.invoke()
    }

    override fun onLost(network: Network) {
        // This is set on every loss, even when other networks remain.
        networkState.receiverRegistered = true
        // This removes every copy, so a duplicate entry cannot keep a lost network tracked.
        activeNetworks.removeAll { it == network }

        val isAlwaysConnected = !networkState.alwaysConnected && activeNetworks.isEmpty()
        networkState.networkCallbackRegistered = isAlwaysConnected

        Logger3.logDebug("Network is lost. No networks available - ${networkState.networkCallbackRegistered}")
        // onLostCallback runs only when alwaysConnected is not set and no networks are left.
        if (networkState.networkCallbackRegistered) {
            onLostCallback?.invoke()
        }
    }
}
