/*
 * Parses line items, each an amount and a label, from ReadableMaps. fromReadableArray applies
 * fromReadableMap to the maps held in a ReadableArray.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getDoubleOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow
import app.zenvolio.mapNotNull

public data class PaymentItem(
  val amount: Double,
  val label: String,
) {
  public companion object PaymentItemFactory {
    public fun fromReadableMap(`input`: ReadableMap): PaymentItem {
      val amount = `input`.getDoubleOrThrow("amount")
      val label = `input`.getStringOrThrow("label")
      return PaymentItem(
        amount = amount,
        label = label,
      )
    }

    public fun fromReadableArray(`input`: ReadableArray): List<PaymentItem> =
      `input`.mapNotNull {
        // The lambda's it serves as the index given to ReadableArray.getMap, and the map at that
        // index is then parsed into a PaymentItem.
        val map = `input`.getMap(it)
        fromReadableMap(map)
      }
  }
}
