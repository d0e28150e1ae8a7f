/*
 * Connectivity state: connected with transport names and an internet flag, or disconnected.
 */
package com.main.mirobex.data.util

sealed class NetworkState {

    data class Connected(val transports: List<String>, val hasInternet: Boolean) : NetworkState()
    object Disconnected : NetworkState()
}
