/*
 * Verifies that NetworkCapabilitiesLiveData reports network changes arriving from both of its
 * sources. Registered network callbacks deliver wifi capabilities, and the connectivity broadcast
 * reports the loss. Observing forever activates the LiveData and registers its callbacks. Removing
 * the only observer must unregister every callback again. The recorded states must be exactly
 * Connected followed by Disconnected.
 */
package com.main.mirobex.data.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkCapabilitiesLiveDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun reportsTheActiveNetworksTransportsAndItsLoss() {
        val data = NetworkCapabilitiesLiveData(app, connectivity)
        val states = mutableListOf<NetworkState>()
        val observer = Observer<NetworkState> { states.add(it) }
        // observeForever makes the LiveData active immediately, which is when it registers with
        // the ConnectivityManager shadow.
        data.observeForever(observer)
        // Capabilities carrying the wifi transport and the internet capability; the expected
        // result lists the transport as "wifi".
        val wifi = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        // Every registered callback is invoked with the shadow's active network, as the platform
        // would when capabilities change.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, wifi) }
        shadowOf(Looper.getMainLooper()).idle()
        // With the default network inactive and no active network info, the following broadcast
        // must be reported as Disconnected.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // Removing the last observer deactivates the LiveData, and the size-0 check below expects
        // its callbacks to be unregistered then.
        data.removeObserver(observer)

        // The list holds exactly two entries, so no initial value or repeated state may be emitted
        // along the way.
        assertEquals(listOf(NetworkState.Connected(listOf("wifi"), true), NetworkState.Disconnected), states)
        assertEquals(0, shadowOf(connectivity).networkCallbacks.size)
    }
}
