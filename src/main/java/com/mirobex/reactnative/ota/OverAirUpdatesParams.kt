/*
 * Holds the single parameter for setUpdatesUrl, read from a bridge map.
 */
package com.mirobex.reactnative.ota

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

data class OverAirUpdatesParams (
    val expoUpdatesUrl: String
) {
    companion object {
        /**
         * Any exception from the required "expo_updates_url" lookup is caught by
         * OverAirUpdatesModuleDelegate.setUpdatesUrl.
         */
        fun fromReadableMap(input: ReadableMap): OverAirUpdatesParams {
            return OverAirUpdatesParams(
                expoUpdatesUrl = input.getStringOrThrow("expo_updates_url")
            )
        }
    }
}
