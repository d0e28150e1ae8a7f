package com.main.mirobex.data.util

import android.net.NetworkCapabilities

/**
 * Describes the active network. Capabilities not reported yet give a connection with no known
 * transport and no internet.
 */
class NetworkStateMapper {
    fun toNetworkState(capabilities: NetworkCapabilities?): NetworkState {
        if (capabilities == null) return NetworkState.Connected(emptyList(), false)
        val transports = TRANSPORTS.filter { capabilities.hasTransport(it.first) }.map { it.second }
        return NetworkState.Connected(transports, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
    }

    private companion object {
        val TRANSPORTS = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
        )
    }
}

/**
 * Held by NetworkCapabilitiesLiveData next to its callback; it keeps no state of its own.
 */
class ConnectionMonitor
