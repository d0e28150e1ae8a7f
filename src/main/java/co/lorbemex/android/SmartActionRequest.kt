/*
 * Request body for a smart action, holding the text and an optional smart action id, serialized
 * under the snake_case names given by the annotations.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

class SmartActionRequest(text: String, smartActionId: Int?) {
    @SerializedName("text")
    private val text: String

    @SerializedName("smart_action_id")
    private val smartActionId: Int?

    init {
        this.text = text
        this.smartActionId = smartActionId
    }
}
