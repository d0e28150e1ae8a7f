/*
 * Holds a delivery address and converts it to a bridge map for JavaScript; it is used for the
 * delivery address of captured payments.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class ForageAddress(
  val city: String,
  val country: String,
  val line1: String?,
  val line2: String?,
  val zipcode: String,
  val state: String
) {
    companion object {
        fun toReadableMap(input: ForageAddress?): ReadableMap {
            val map = Arguments.createMap()
            input?.let {
                map.putString("city", it.city)
                map.putString("country", it.country)

                // Only the two street lines are optional, so a missing line2 becomes line2: null,
                // while city, country, zipcode and state are always strings.
                it.line1?.let {
                    util -> map.putString("line1", util)
                } ?: map.putNull("line1")

                it.line2?.let {
                    util -> map.putString("line2", util)
                } ?: map.putNull("line2")

                map.putString("zipcode", it.zipcode)
                map.putString("state", it.state)
            }
            return map
        }
    }
}
