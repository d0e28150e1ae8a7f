/*
 * Request body naming the channel to escalate to, serialized under deflection_channel;
 * VIRTUAL_AGENT is the preset value.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

data class EscalationRequest(
    @SerializedName("deflection_channel")
    private val deflectionChannel: String? = null
) {
    companion object {
        val VIRTUAL_AGENT = EscalationRequest("virtual_agent")
    }
}
