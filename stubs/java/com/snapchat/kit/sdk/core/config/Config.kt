// Stand-in for Snap Kit's remote config client and the cached config built from it (Snap Kit is
// not served; g_2 and h_2 are the names the kit's component uses).
package com.snapchat.kit.sdk.core.config

import android.content.SharedPreferences
import dagger.internal.Factory
import javax.inject.Provider
import networking.NetworkClient

class ConfigClient(val networkClient: NetworkClient)

class g_2(val configClient: ConfigClient, val preferences: SharedPreferences)

object h_2 {
    @JvmStatic
    fun a(configClient: Provider<ConfigClient>, preferences: Provider<SharedPreferences>): Factory<g_2> =
        Factory { g_2(configClient.get(), preferences.get()) }
}
