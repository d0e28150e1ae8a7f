/*
 * Participant record as sent by the server, with the agent held in the nested user; every field is
 * nullable and defaults to null.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.libs.uson.SerializedName

data class UjetAgent(
    @SerializedName("id") val participantId: Int? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("entry_type") val entry: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("hold") val hold: Boolean? = null,
    @SerializedName("placed_hold") val placedHold: Boolean? = null,
    @SerializedName("client_muted") val clientMuted: Boolean? = null,
    @SerializedName("connected_at") val connectedAt: String? = null,
    @SerializedName("user") val agent: Agent? = null,
) {

    /**
     * True for human and virtual agents alike; a null or any other type gives false.
     */
    val isAgent: Boolean
        get() = type == "agent" || type == "virtual_agent"
}
