/*
 * Serializes the outcome of a payment for the bridge, putting the payment system key, the payment
 * method nonce and the device data into one ReadableMap.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

public data class PaymentResponse(
  val paymentSystem: PaymentSystem,
  val paymentMethodNonce: String,
  val deviceData: String,
) {
  public companion object PaymentResponseSerializer {
    public fun toReadableMap(`input`: PaymentResponse?): ReadableMap {
      val map = Arguments.createMap()
      // A null response produces an empty map with none of the three keys.
      if (`input` != null) {
        PaymentSystem.putPaymentSystem(map, "paymentSystem", `input`.paymentSystem)
        map.putString("paymentMethodNonce", `input`.paymentMethodNonce)
        map.putString("deviceData", `input`.deviceData)
      }
      return map
    }
  }
}
