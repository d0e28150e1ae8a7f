/*
 * Wraps a single required client token read from a bridge map, which is the only input this PayPal
 * vaulting request carries.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

data class VaultPaypalRequest (
  val braintreeClientToken: String
) {
  companion object {
    fun fromReadableMap(input: ReadableMap) : VaultPaypalRequest {
      return VaultPaypalRequest(
        input.getStringOrThrow("braintreeClientToken")
      )
    }
  }
}
