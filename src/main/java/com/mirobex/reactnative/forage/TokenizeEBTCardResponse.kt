/*
 * Holds the result of tokenizing an EBT card and turns it into a ReadableMap; nullable fields are
 * written as explicit nulls and balance and card become nested maps.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

/**
 * Represents the result of tokenizing an EBT card
 */
data class TokenizeEBTCardResponse(
  val ref: String,
  val cardType: String,
  val balance: Balance?,
  val card: Card?,
  val customerId: String?,
) {
  companion object {
    fun toReadableMap(input: TokenizeEBTCardResponse?): ReadableMap = Arguments.createMap().apply {
      // A null response gives an empty map.
      if (input != null) {
        putString("ref", input.ref)
        putString("cardType", input.cardType)
        // The elvis branch runs only when the field is null, so each key is always present for a
        // non-null response.
        input.balance?.let { putMap("balance", Balance.toReadableMap(it)) } ?: putNull("balance")
        input.card?.let { putMap("card", Card.toReadableMap(it)) } ?: putNull("card")
        input.customerId?.let { putString("customerId", it) } ?: putNull("customerId")
      }
    }
  }
}
