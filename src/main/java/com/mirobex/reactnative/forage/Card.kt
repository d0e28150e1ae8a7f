/*
 * Carries a stored card's details and converts them into a bridge map for JavaScript, writing
 * absent optional fields as explicit nulls.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class Card (
  val last4 : String,
  val state: String?,
  val cardType: String?,
  val created: String?,
  val token: String
){
    companion object {
        /**
         * A null card returns an empty map. Otherwise last4 and token are always set, and state,
         * cardType and created appear as strings or nulls.
         */
        fun toReadableMap(input: Card?): ReadableMap {
            val map = Arguments.createMap()
            input?.let {
                map.putString("last4", it.last4)
                it.state?.let {
                    util -> map.putString("state", util)
                } ?: map.putNull("state")

                it.cardType?.let {
                    util -> map.putString("cardType", util)
                } ?: map.putNull("cardType")

                it.created?.let {
                    util -> map.putString("created", util)
                } ?: map.putNull("created")

                map.putString("token", it.token)
            }
            return map
        }
    }
}
