/*
 * Tracking status values, each paired with the string key written into React Native maps.
 */
package com.mirobex.reactnative.advertising

import com.facebook.react.bridge.WritableMap

enum class TrackingStatus(val key: String) {
    Unknown("unknown"),
    NotDetermined("notDetermined"),
    Restricted("restricted"),
    Denied("denied"),
    Authorized("authorized");

    companion object {
        fun keyOf(input: TrackingStatus) = input.key

        /**
         * Stores the status's key rather than the enum name, so Denied is written as "denied".
         */
        fun putStatus(properties: WritableMap, argName: String, input: TrackingStatus) {
            properties.putString(argName, keyOf(input))
        }
    }
}
