/*
 * Builds typed capture-payment inputs from the argument map that a JavaScript caller sends over
 * the React Native bridge.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getDoubleOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

data class CapturePaymentParams(
  val foragePinInputTextHandle: Double,
  val merchantAccount: String,
  val bearerToken: String,
  val paymentMethodRef: String
) {
  companion object {
    fun fromReadableMap(input: ReadableMap): CapturePaymentParams {
      return CapturePaymentParams(
        foragePinInputTextHandle = input.getDoubleOrThrow("foragePinInputTextHandle"),
        merchantAccount = input.getStringOrThrow("merchantAccount"),
        bearerToken = input.getStringOrThrow("bearerToken"),
        paymentMethodRef = input.getStringOrThrow("paymentMethodRef")
      )
    }
  }
}
