/*
 * Converts a bridge map into a 3-D Secure verification request. The client token, amount and card
 * nonce are required, while the email, both addresses and the challenge flag are optional. Each
 * nested address map is parsed by ThreeDSecureAddress.fromMap.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getBooleanOrNull
import com.mirobex.reactnative.shared.getDoubleOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

data class ThreeDSecureRequest2 (
  val braintreeClientToken: String,
  val amount: Double,
  val paymentMethodNonce: String,
  val email: String?,
  val billingAddress: ThreeDSecureAddress?,
  val shippingAddress: ThreeDSecureAddress?,
  val challengeRequested: Boolean?
) {
  companion object {
    fun fromReadableMap(input: ReadableMap): ThreeDSecureRequest2 {
      return ThreeDSecureRequest2(
        input.getStringOrThrow("braintreeClientToken"),
        input.getDoubleOrThrow("amount"),
        input.getStringOrThrow("paymentMethodNonce"),
        input.getString("email"),
        input.getMap("billingAddress")?.let { ThreeDSecureAddress.fromMap(it) },
        input.getMap("shippingAddress")?.let { ThreeDSecureAddress.fromMap(it) },
        input.getBooleanOrNull("challengeRequested")
      )
    }
  }
}
