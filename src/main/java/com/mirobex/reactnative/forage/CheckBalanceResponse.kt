/*
 * Wraps a balance result and nests its bridge map under the balance key; a null response yields an
 * empty map.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class CheckBalanceResponse(
  val balance: Balance
) {
    companion object {
        fun toReadableMap(input: CheckBalanceResponse?): ReadableMap {
          val map = Arguments.createMap()
          input?.let {
            map.putMap("balance", Balance.toReadableMap(it.balance))
          }
          return map
        }
    }
}
