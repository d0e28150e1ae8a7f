/*
 * Builds the payment details of a request from a ReadableMap: the currency, the total, the
 * purchase type and the line items, which PaymentItem.fromReadableArray parses from the
 * paymentItems array.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getArrayOrThrow
import com.mirobex.reactnative.shared.getDoubleOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

public data class PaymentInfo(
  val currency: String,
  val paymentItems: List<PaymentItem>,
  val total: Double,
  val purchaseType: String,
) {
  public companion object PaymentInfoFactory {
    public fun fromReadableMap(`input`: ReadableMap): PaymentInfo {
      val currency = `input`.getStringOrThrow("currency")
      val paymentItems =
        PaymentItem.fromReadableArray(`input`.getArrayOrThrow("paymentItems"))
      val total = `input`.getDoubleOrThrow("total")
      // Unlike the other keys, this one is snake_case, so the JavaScript side must send
      // purchase_type and not purchaseType.
      val purchaseType = `input`.getStringOrThrow("purchase_type")
      return PaymentInfo(
        currency = currency,
        paymentItems = paymentItems,
        total = total,
        purchaseType = purchaseType,
      )
    }
  }
}
