/*
 * Turns a bridge map that describes a card into a request record. The card number and cvv are
 * required, while the cardholder name, expiry parts and billing address are optional.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

data class TokenizeCardRequest (
  val billingAddress: TokenizeCardAddress?,
  val cardholderName: String?,
  val cvv: String,
  val number: String,
  val expirationMonth: String?,
  val expirationYear: String?
) {
  companion object {
    fun fromMap(input: ReadableMap) : TokenizeCardRequest {
      return TokenizeCardRequest(
        input.getMap("billingAddress")?.let { TokenizeCardAddress.fromMap(it) },
        input.getString("cardholderName"),
        input.getStringOrThrow("cvv"),
        input.getStringOrThrow("number"),
        input.getString("expirationMonth"),
        input.getString("expirationYear")
      )
    }
  }
}
