/*
 * Holds an optional card billing address read from a bridge map, with five nullable string fields
 * taken by matching key names; TokenizeCardRequest uses it for its billingAddress.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap

data class TokenizeCardAddress (
  val line1: String?,
  val adminArea1: String?,
  val adminArea2: String?,
  val countryCode: String?,
  val postalCode: String?
) {
  companion object {
    fun fromMap(input: ReadableMap) : TokenizeCardAddress {
      return TokenizeCardAddress(
        input.getString("line1"),
        input.getString("adminArea1"),
        input.getString("adminArea2"),
        input.getString("countryCode"),
        input.getString("postalCode")
      )
    }
  }
}
