/*
 * Turns the argument map of the JS update-availability call into a typed request that holds a
 * single value, newVersion, which may be null.
 */
package com.mirobex.reactnative.appupdates

import com.facebook.react.bridge.ReadableMap

data class AppUpdateAvailabilityRequest(
    val newVersion: String?,
) {
    companion object {
        fun fromReadableMap(input: ReadableMap): AppUpdateAvailabilityRequest {
            return AppUpdateAvailabilityRequest(
                newVersion = input.getString("newVersion")
            )
        }
    }
}
