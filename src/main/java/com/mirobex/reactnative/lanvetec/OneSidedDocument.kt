/*
 * Wraps the front-side scan result and turns it into a bridge map.
 */
package com.mirobex.reactnative.lanvetec

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class OneSidedDocument(val front: String) {
  companion object {
    fun toReadableMap(input: OneSidedDocument?): ReadableMap {
      return Arguments.createMap().apply {
        // A null document leaves the map empty.
        input?.front?.let { putString("front", it) }
      }
    }
  }
}
