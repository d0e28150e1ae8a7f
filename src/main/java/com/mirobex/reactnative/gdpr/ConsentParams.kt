/*
 * Holds three consent flags read from a JavaScript map. Each flag is nullable, so it can stay
 * unset instead of being forced to false.
 */
package com.mirobex.reactnative.gdpr

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getBooleanOrNull

data class ConsentParams(
    val functional: Boolean?,
    val advertising: Boolean?,
    val marketing: Boolean?
) {
    companion object {
        fun fromReadableMap(input: ReadableMap) = ConsentParams(
            functional = input.getBooleanOrNull("functional"),
            advertising = input.getBooleanOrNull("advertising"),
            marketing = input.getBooleanOrNull("marketing")
        )
    }
}
