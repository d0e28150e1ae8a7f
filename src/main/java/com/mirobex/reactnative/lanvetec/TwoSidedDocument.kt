/*
 * Holds the two string sides of a document and converts them into a React Native bridge map under
 * "front" and "back" keys.
 */
package com.mirobex.reactnative.lanvetec

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class TwoSidedDocument (
    val front: String,
    val back: String
) {
    companion object {
        fun toReadableMap(input: TwoSidedDocument?): ReadableMap {
            val writableMap = Arguments.createMap()
            // A null document yields an empty map, not null.
            if (input != null) {
                writableMap.putString("front", input.front)
                writableMap.putString("back", input.back)
            }
            return writableMap
        }
    }
}
