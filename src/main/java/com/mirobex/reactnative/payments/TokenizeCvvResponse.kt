/*
 * Converts a CVV tokenization result into a bridge map with the keys nonce and deviceData, whereas
 * the card response names its nonce key paymentMethodNonce.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class TokenizeCvvResponse(
  val nonce: String,
  val deviceData: String
) {
  companion object {
    fun toReadableMap(input: TokenizeCvvResponse?) : ReadableMap {
      val map = Arguments.createMap()
      // A null input produces an empty map rather than null.
      if (input != null) {
        map.putString("nonce", input.nonce)
        map.putString("deviceData", input.deviceData)
      }
      return map
    }
  }
}
