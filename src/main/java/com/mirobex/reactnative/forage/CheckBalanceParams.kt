/*
 * Builds typed balance-check inputs from the argument map that a JavaScript caller sends over the
 * React Native bridge, using the same four keys as the capture inputs.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getDoubleOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

data class CheckBalanceParams(
  val foragePinInputTextHandle: Double,
  val merchantAccount: String,
  val bearerToken: String,
  val paymentMethodRef: String
  ) {
    companion object {
    fun fromReadableMap(input: ReadableMap): CheckBalanceParams {
      return CheckBalanceParams(
        foragePinInputTextHandle = input.getDoubleOrThrow("foragePinInputTextHandle"),
        merchantAccount = input.getStringOrThrow("merchantAccount"),
        bearerToken = input.getStringOrThrow("bearerToken"),
        paymentMethodRef = input.getStringOrThrow("paymentMethodRef")
      )
    }
  }
}
