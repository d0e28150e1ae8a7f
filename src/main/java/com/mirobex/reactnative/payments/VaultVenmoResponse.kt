/*
 * Holds the result of vaulting a Venmo account and converts it into a bridge map for JavaScript.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class VaultVenmoResponse(
    val paymentMethodNonce: String,
    val deviceData: String
) {
    companion object {
        fun toReadableMap(input: VaultVenmoResponse?): ReadableMap {
            return Arguments.createMap().also {
                // A null input yields an empty map, not null.
                if (input != null) {
                    it.putString("paymentMethodNonce", input.paymentMethodNonce)
                    it.putString("deviceData", input.deviceData)
                }
            }
        }
    }
}
