/*
 * Wraps a scanned barcode and turns it into a bridge map for JavaScript.
 */
package com.mirobex.reactnative.lanvetec

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class BarcodeDocument(val barcode: String) {
  companion object {
    fun toReadableMap(input: BarcodeDocument?): ReadableMap {
      return Arguments.createMap().apply {
        // A null document gives an empty map rather than null.
        input?.barcode?.let { putString("barcode", it) }
      }
    }
  }
}
