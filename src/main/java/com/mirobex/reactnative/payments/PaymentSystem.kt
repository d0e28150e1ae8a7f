/*
 * Maps the supported payment systems to and from the string keys used on the bridge.
 * fromReadableMap reads a key from a map and resolves it with fromKey, while putPaymentSystem
 * writes the string from keyOf back under a given name.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.mirobex.reactnative.shared.getStringOrThrow

public enum class PaymentSystem(
  public val key: String,
) {
  ApplePay("apple_pay"),
  Cash("cash"),
  CreditCard("credit_card"),
  GooglePay("google_pay"),
  Paypal("paypal"),
  Venmo("venmo"),
  Ebt("ebt");

  public companion object {
    /**
     * Matching ignores case, so "PayPal" resolves to Paypal. An unknown key makes first throw
     * NoSuchElementException.
     */
    public fun fromKey(`input`: String): PaymentSystem =
      PaymentSystem.values().first { keyOf(it).equals(`input`, ignoreCase = true) }

    public fun fromReadableMap(`input`: ReadableMap, argName: String): PaymentSystem {
      val key = `input`.getStringOrThrow(argName)
      return fromKey(key)
    }

    public fun keyOf(`input`: PaymentSystem): String = `input`.key

    public fun putPaymentSystem(
      properties: WritableMap,
      argName: String,
      `input`: PaymentSystem,
    ) {
      properties.putString(argName, keyOf(`input`))
    }
  }
}
