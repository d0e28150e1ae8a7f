/*
 * Converts a ButtonAttributionTokenResponse into a ReadableMap for JavaScript; a null response
 * yields an empty map, while a null token is written as an explicit null entry.
 */
package com.mirobex.reactnative.buttonmerchant

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class ButtonAttributionTokenResponse(
    val token: String?,
) {
    companion object {
        fun toReadableMap(input: ButtonAttributionTokenResponse?): ReadableMap = Arguments.createMap().apply {
            input?.let {
                it.token?.let { token -> putString("token", token) } ?: putNull("token")
            }
        }
    }
}
