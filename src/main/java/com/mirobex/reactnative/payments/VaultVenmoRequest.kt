/*
 * Builds a Venmo vault request from a JavaScript map and fails with BadInputDataException when the
 * client token key is absent or null.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

data class VaultVenmoRequest(
    val braintreeClientToken: String
) {
    companion object {
        fun fromReadableMap(input: ReadableMap): VaultVenmoRequest {
            return VaultVenmoRequest(
                input.getStringOrThrow("braintreeClientToken")
            )
        }
    }
}
