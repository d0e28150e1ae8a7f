/*
 * Carries the Braintree client token that a bridge call supplies, built from a React Native
 * ReadableMap by the factory companion's fromReadableMap, which reads the braintreeClientToken
 * key.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

public data class AvailablePaymentSystemsParams(
  val braintreeClientToken: String,
) {
  public companion object AvailablePaymentSystemsParamsFactory {
    public fun fromReadableMap(`input`: ReadableMap): AvailablePaymentSystemsParams {
      val braintreeClientToken =
        `input`.getStringOrThrow("braintreeClientToken")
      return AvailablePaymentSystemsParams(
        braintreeClientToken = braintreeClientToken,
      )
    }
  }
}
