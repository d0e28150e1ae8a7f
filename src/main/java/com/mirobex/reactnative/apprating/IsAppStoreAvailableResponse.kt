/*
 * Turns an app-store availability result into a bridge map for the JavaScript side.
 */
package com.mirobex.reactnative.apprating

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class IsAppStoreAvailableResponse(val isAvailable: Boolean) {
  companion object {
    fun toReadableMap(input: IsAppStoreAvailableResponse?): ReadableMap {
      val map = Arguments.createMap()
      // A null input gives an empty map, not isAvailable false.
      if (input != null) {
        map.putBoolean("isAvailable", input.isAvailable)
      }
      return map
    }
  }
}
