/*
 * Turns an update-availability result into a React Native map that can resolve a JS promise.
 */
package com.mirobex.reactnative.appupdates

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class AppUpdateAvailabilityResponse(
    val isAvailable: Boolean,
    val newVersion: String?,
    val canInAppUpdate: Boolean,
) {
    companion object {
        /**
         * A null input gives back an empty map with no keys at all, rather than a map whose fields
         * are set to false or null.
         */
        fun toReadableMap(input: AppUpdateAvailabilityResponse?): ReadableMap {
            val map = Arguments.createMap()
            if (input != null) {
                map.putBoolean("isAvailable", input.isAvailable)
                if (input.newVersion != null) {
                    map.putString("newVersion", input.newVersion)
                } else {
                    // Whenever input is present, the newVersion key is always written, as an
                    // explicit null here, so JS finds the key instead of it being absent.
                    map.putNull("newVersion")
                }
                map.putBoolean("canInAppUpdate", input.canInAppUpdate)
            }
            return map
        }
    }
}
