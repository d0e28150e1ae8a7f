/*
 * Turns collected device data into a ReadableMap with one deviceData entry for the bridge.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

public data class DeviceDataResponse(
  val deviceData: String,
) {
  public companion object DeviceDataResponseSerializer {
    public fun toReadableMap(`input`: DeviceDataResponse?): ReadableMap {
      val map = Arguments.createMap()
      // A null response produces an empty map, not null.
      if (`input` != null) {
        map.putString("deviceData", `input`.deviceData)
      }
      return map
    }
  }
}
