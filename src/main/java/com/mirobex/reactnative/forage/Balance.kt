/*
 * Converts an optional Balance into a React Native map that holds its snap, nonSnap and updated
 * strings for the JavaScript side.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class Balance(
    val snap: String,
    val nonSnap: String,
    val updated: String,
) {
    companion object {
        fun toReadableMap(input: Balance?): ReadableMap = Arguments.createMap().apply {
            // Null input yields an empty map, not null.
            input?.let { inputBalance ->
                putString("snap", inputBalance.snap)
                putString("nonSnap", inputBalance.nonSnap)
                putString("updated", inputBalance.updated)
            }
        }
    }
}
