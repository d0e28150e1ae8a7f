/*
 * Parses the top-level card tokenization input: a required client token plus a required nested
 * creditCard map, which is passed to TokenizeCardRequest.fromMap for field-level parsing.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getMapOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

data class TokenizeCardParams (
  val braintreeClientToken: String,
  val creditCard: TokenizeCardRequest
) {
  companion object {
    fun fromReadableMap(input: ReadableMap) : TokenizeCardParams {
      return TokenizeCardParams(
        input.getStringOrThrow("braintreeClientToken"),
        TokenizeCardRequest.fromMap(input.getMapOrThrow("creditCard"))
      )
    }
  }
}
