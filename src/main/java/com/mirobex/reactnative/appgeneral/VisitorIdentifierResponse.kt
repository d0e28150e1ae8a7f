/*
 * Carries a visitor id and converts it into a React Native map with one "id" entry. A null
 * response gives an empty map.
 */
package com.mirobex.reactnative.appgeneral

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class VisitorIdentifierResponse(val id: String) {

    companion object ResponseMapper {
        fun toReadableMap(input: VisitorIdentifierResponse?): ReadableMap {
            return Arguments.createMap().apply {
                input?.let {
                    putString("id", it.id)
                }
            }
        }
    }
}
