/*
 * Holds an optional smart action that is serialized under the "smart_action" key, with each
 * SmartAction field mapped to its listed JSON name. SmartAction is an inner class, so each
 * instance is tied to a holder instance.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

internal class PreSessionDataHolder {
    @SerializedName("smart_action")
    private var preSessionData: SmartAction? = null

    fun setPreSessionData(preSessionData: SmartAction?) {
        this.preSessionData = preSessionData
    }

    inner class SmartAction(
        @field:SerializedName(value = "type") private var type: String,
        @field:SerializedName(value = "notified_at") private var notifiedAt: String,
        @field:SerializedName(value = "ended_at") private var endedAt: String?,
        @field:SerializedName(value = "mandatory") private var mandatory: Boolean,
        @field:SerializedName(value = "number_of_photos") private var photosCount: Int,
        @field:SerializedName(value = "status") private var status: String
    )
}
