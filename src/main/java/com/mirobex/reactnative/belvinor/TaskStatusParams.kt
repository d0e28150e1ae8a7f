/*
 * Turns a React Native ReadableMap into a TaskStatusParams, reading the enabled key through
 * getBooleanOrDefault with false as the fallback value.
 */
package com.mirobex.reactnative.belvinor

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getBooleanOrDefault

data class TaskStatusParams(
    val enabled: Boolean
) {
    companion object {
        fun fromReadableMap(input: ReadableMap): TaskStatusParams {
            return TaskStatusParams(
                enabled = input.getBooleanOrDefault("enabled", false),
            )

        }
    }
}
