/*
 * Holds the result of vaulting a PayPal account and turns it into a bridge map for JavaScript.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class VaultPaypalResponse(
    val paymentMethodNonce: String,
    val deviceData: String
) {
    companion object {
        fun toReadableMap(input: VaultPaypalResponse?): ReadableMap {
            return Arguments.createMap().also {
                // A null input yields an empty map rather than an error.
                if (input != null) {
                    it.putString("paymentMethodNonce", input.paymentMethodNonce)
                    it.putString("deviceData", input.deviceData)
                }
            }
        }
    }
}
