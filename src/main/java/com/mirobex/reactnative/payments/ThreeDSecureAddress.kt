/*
 * Builds an address record from a JavaScript-bridge map by copying nine optional string fields
 * under matching key names, so that a 3-D Secure request can carry billing and shipping addresses.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.ReadableMap

data class ThreeDSecureAddress (
  val givenName: String?,
  val surname: String?,
  val streetAddress: String?,
  val extendedAddress: String?,
  val locality: String?,
  val region: String?,
  val postalCode: String?,
  val countryCodeAlpha2: String?,
  val phoneNumber: String?
) {
  companion object {
    /**
     * Each property is read with the map's plain getString, and every field is nullable, so a null
     * value read from the map is kept as is.
     */
    fun fromMap(input: ReadableMap): ThreeDSecureAddress {
      return ThreeDSecureAddress(
        input.getString("givenName"),
        input.getString("surname"),
        input.getString("streetAddress"),
        input.getString("extendedAddress"),
        input.getString("locality"),
        input.getString("region"),
        input.getString("postalCode"),
        input.getString("countryCodeAlpha2"),
        input.getString("phoneNumber")
        )
    }
  }
}
