/*
 * Turns a React Native ReadableMap into a ScheduleParams, reading the delayMillis key through the
 * shared getDoubleOrThrow helper as a Double.
 */
package com.mirobex.reactnative.belvinor

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getDoubleOrThrow

data class ScheduleParams(
    val delayMillis: Double
) {
    companion object {
        fun fromReadableMap(input: ReadableMap): ScheduleParams {
            return ScheduleParams(
                delayMillis = input.getDoubleOrThrow("delayMillis"),
            )

        }
    }
}
