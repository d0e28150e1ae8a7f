/*
 * Wraps the Braintree client token for a device-data request, built from a ReadableMap by the
 * companion's fromReadableMap, which reads the single braintreeClientToken key.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

public data class DeviceDataRequest(
  val braintreeClientToken: String,
) {
  public companion object DeviceDataRequestFactory {
    public fun fromReadableMap(`input`: ReadableMap): DeviceDataRequest {
      val braintreeClientToken =
        `input`.getStringOrThrow("braintreeClientToken")
      return DeviceDataRequest(
        braintreeClientToken = braintreeClientToken,
      )
    }
  }
}
