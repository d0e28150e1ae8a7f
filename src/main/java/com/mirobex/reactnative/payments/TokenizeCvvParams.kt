/*
 * Reads the CVV-only tokenization input from a bridge map; the client token and the cvv are both
 * required and go through getStringOrThrow into non-null properties.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

data class TokenizeCvvParams (
  val braintreeClientToken: String,
  val cvv: String
) {
  companion object {
    fun fromReadableMap(input: ReadableMap) : TokenizeCvvParams {
      return TokenizeCvvParams(
        input.getStringOrThrow("braintreeClientToken"),
        input.getStringOrThrow("cvv")
      )
    }
  }
}
