/*
 * Ad-support snapshot, plus its conversion into a React Native map keyed by the property names.
 */
package com.mirobex.reactnative.advertising

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class AdSupportState(
    val adTrackingEnabled: Boolean,
    val advertisingId: String,
    val trackingStatus: TrackingStatus?,
) {
    companion object {
        fun toReadableMap(input: AdSupportState?): ReadableMap =
            Arguments.createMap().apply {
                // A null input produces an empty map rather than a map of null fields.
                input?.let {
                    putBoolean(AdSupportState::adTrackingEnabled.name, it.adTrackingEnabled)
                    putString(AdSupportState::advertisingId.name, it.advertisingId)
                    // A null trackingStatus writes an explicit null under "trackingStatus". The
                    // keys come from property names, so renaming a property also changes the key
                    // JavaScript sees.
                    it.trackingStatus?.let { status ->
                        TrackingStatus.putStatus(this, AdSupportState::trackingStatus.name, status)
                    } ?: putNull(AdSupportState::trackingStatus.name)
                }
            }
    }
}
