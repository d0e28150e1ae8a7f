/*
 * Turns a PIN/EBT transaction receipt into a React Native ReadableMap for the JavaScript side,
 * with the balance nested as a sub-map built by Balance.toReadableMap.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

/**
 * Represents a Forage PIN/EBT Transaction Receipt
 */
data class ForageReceipt(
  val refNumber: String,
  val snapAmount: String,
  val ebtCashAmount: String,
  val otherAmount: String,
  val salesTaxApplied: String,
  val balance: Balance,
  val last4: String,
  val message: String,
  val transactionType: String,
  val created: String,
) {
  companion object {
    fun toReadableMap(input: ForageReceipt?): ReadableMap = Arguments.createMap().apply {
      // A null receipt still yields a map, just an empty one, so the JavaScript side receives an
      // object without keys rather than null.
      if (input != null) {
        putString("refNumber", input.refNumber)
        putString("snapAmount", input.snapAmount)
        putString("ebtCashAmount", input.ebtCashAmount)
        putString("otherAmount", input.otherAmount)
        putString("salesTaxApplied", input.salesTaxApplied)
        // The balance is the only field that is not a plain string and becomes a nested map.
        putMap("balance", Balance.toReadableMap(input.balance))
        putString("last4", input.last4)
        putString("message", input.message)
        putString("transactionType", input.transactionType)
        putString("created", input.created)
      }
    }
  }
}
