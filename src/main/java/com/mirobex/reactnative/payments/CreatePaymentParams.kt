/*
 * Parses the arguments of a payment-creation call from a ReadableMap into CreatePaymentParams. The
 * nested paymentInfo map goes to PaymentInfo's factory, and the paymentSystem string goes to
 * PaymentSystem.fromReadableMap, which matches it against the enum keys without regard to case.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getBooleanOrDefault
import com.mirobex.reactnative.shared.getMapOrThrow
import com.mirobex.reactnative.shared.getStringOrThrow

public data class CreatePaymentParams(
  val braintreeClientToken: String,
  val merchantId: String? = null,
  val paymentInfo: PaymentInfo,
  val paymentSystem: PaymentSystem,
  val threeDSecureEnabled: Boolean = false,
) {
  public companion object CreatePaymentParamsFactory {
    public fun fromReadableMap(`input`: ReadableMap): CreatePaymentParams {
      val braintreeClientToken = `input`.getStringOrThrow("braintreeClientToken")
      // This key is read with plain getString instead of getStringOrThrow, which is why merchantId
      // is declared nullable.
      val merchantId = `input`.getString("merchantId")
      val paymentInfo =
        PaymentInfo.fromReadableMap(`input`.getMapOrThrow("paymentInfo"))
      val paymentSystem = PaymentSystem.fromReadableMap(`input`, "paymentSystem")
      // False is passed as the default value, matching the constructor default for this field.
      val threeDSecureEnabled = `input`.getBooleanOrDefault("threeDSecureEnabled", false)
      return CreatePaymentParams(
        braintreeClientToken = braintreeClientToken,
        merchantId = merchantId,
        paymentInfo = paymentInfo,
        paymentSystem = paymentSystem,
        threeDSecureEnabled = threeDSecureEnabled,
      )
    }
  }
}
