/*
 * Converts payment-type records into React Native bridge maps and arrays to return to JavaScript.
 * toReadableMapList pushes one map per list element, each built by toReadableMap. That map holds
 * the id, the payment system's key string written through PaymentSystem.putPaymentSystem, and the
 * two optional flags.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

public data class AvailablePaymentTypes(
  val id: String,
  val paymentSystem: PaymentSystem,
  val hasCardSetup: Boolean? = null,
  val hasAppInstalled: Boolean? = null,
) {
  public companion object AvailablePaymentTypesSerializer {
    public fun toReadableMap(`input`: AvailablePaymentTypes?): ReadableMap {
      val map = Arguments.createMap()
      // A null input yields an empty map rather than null.
      if (`input` != null) {
        map.putString("id", `input`.id)
        PaymentSystem.putPaymentSystem(map, "paymentSystem", `input`.paymentSystem)
        // A missing flag is written as an explicit null, so for a non-null input both flag keys
        // are always present.
        if (`input`.hasCardSetup != null) {
          map.putBoolean("hasCardSetup", `input`.hasCardSetup)
        } else {
         map.putNull("hasCardSetup")
        }
        if (`input`.hasAppInstalled != null) {
          map.putBoolean("hasAppInstalled", `input`.hasAppInstalled)
        } else {
         map.putNull("hasAppInstalled")
        }
      }
      return map
    }

    public fun toReadableMapList(
      `input`: List<AvailablePaymentTypes>,
    ): ReadableArray {
      val array = Arguments.createArray()
      for (item in `input`) {
        array.pushMap(toReadableMap(item))
      }
      return array
    }
  }
}
