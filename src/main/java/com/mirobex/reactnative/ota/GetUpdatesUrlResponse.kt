/*
 * Wraps an optional updates URL and converts it into a bridge map for JavaScript.
 */
package com.mirobex.reactnative.ota

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class GetUpdatesUrlResponse (
    val url: String?
) {
    companion object {
        fun toReadableMap(input: GetUpdatesUrlResponse?): ReadableMap {
            val writableMap = Arguments.createMap()
            if (input != null) {
                // A null url is still written as an explicit null, so the "url" key exists; only a
                // null response gives an empty map.
                input.url?.let { writableMap.putString("url", it) } ?: writableMap.putNull("url")
            }
            return writableMap
        }
    }
}
