/*
 * Converts an enabled-status result into a bridge map for the isEnabled promise.
 */
package com.mirobex.reactnative.belvinor

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class BelviNorStatusResponse(
    val enabled: Boolean,
) {
    companion object {
        fun toReadableMap(input: BelviNorStatusResponse?): ReadableMap = Arguments.createMap().apply {
            // A null input yields an empty map.
            input?.also {
                putBoolean("enabled", it.enabled)
            }
        }
    }
}
