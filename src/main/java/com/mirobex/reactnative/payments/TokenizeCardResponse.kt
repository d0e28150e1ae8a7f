/*
 * Serializes a card tokenization result into a bridge map holding the payment method nonce and the
 * device data.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class TokenizeCardResponse(
  val paymentMethodNonce: String,
  val deviceData: String
) {
  companion object {
    fun toReadableMap(input: TokenizeCardResponse?) : ReadableMap {
      val map = Arguments.createMap()
      // A null result still produces a map, just an empty one, so the caller always receives a
      // non-null value.
      if (input != null) {
        map.putString("paymentMethodNonce", input.paymentMethodNonce)
        map.putString("deviceData", input.deviceData)
      }
      return map
    }
  }
}
