/*
 * Publishes the current connectivity state as LiveData while it has active observers. Two sources
 * feed it: a network callback that caches capabilities per network, and a broadcast receiver for
 * connectivity and airplane-mode changes. Both lead to updateState, which reads the active
 * network, looks up its cached capabilities and posts a new state only when it differs.
 */
package com.main.mirobex.data.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class NetworkCapabilitiesLiveData(
    private val context: Context,
    private val connectivityManager: ConnectivityManager
) : LiveData<NetworkState>() {

    private val capabilitiesMapper = NetworkStateMapper()
    private val connectionMonitor = ConnectionMonitor()
    /**
     * Written from the network callback and read in updateState, so every access is synchronized
     * on the map itself.
     */
    private val capabilitiesMap = LinkedHashMap<Network, NetworkCapabilities>()
    private var lastNetwork: Network? = null

    override fun onActive() {
        super.onActive()
        // A default NetworkRequest is used, so capability changes for any network are reported and
        // cached.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback
        )
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION).apply {
            addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        }
        context.registerReceiver(connectivityReceiver, filter)
    }

    override fun onInactive() {
        // Unregisters both listeners registered in onActive; LiveData pairs each onInactive with
        // an earlier onActive.
        context.unregisterReceiver(connectivityReceiver)
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onInactive()
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            synchronized(capabilitiesMap) { capabilitiesMap[network] = networkCapabilities }
            updateState()
        }

        override fun onLost(network: Network) {
            // Only drops the cached capabilities; the posted state is not recomputed here.
            synchronized(capabilitiesMap) { capabilitiesMap.remove(network) }
        }
    }

    private val connectivityReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            updateState()
        }
    }

    fun updateState() {
        val activeNetwork = connectivityManager.activeNetwork
        lastNetwork = activeNetwork
        val networkCapabilities = activeNetwork
            ?.let { synchronized(capabilitiesMap) { capabilitiesMap[it] } }
        // If the active network has no cached entry yet, the mapper receives null capabilities; no
        // active network at all gives Disconnected.
        val state = if (activeNetwork != null) {
            capabilitiesMapper.toNetworkState(networkCapabilities)
        } else {
            NetworkState.Disconnected
        }

        // postValue may be called from the callback or receiver thread; the check avoids
        // re-posting an equal state.
        if (value != state) {
            postValue(state)
        }
    }
}
