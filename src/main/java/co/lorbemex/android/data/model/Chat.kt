/*
 * Holds one chat record whose fields are filled from serialized names such as channel_sid and
 * provider_type. Equality and hashing are built from the inherited id and agent plus a status
 * derived from the raw string, an effective channel id and the provider type. Raw fields such as
 * status text, timeout and region are kept out of equality.
 */
package co.lorbemex.android.data.model

import androidx.annotation.Keep
import co.lorbemex.android.AssignmentStatus
import co.lorbemex.android.InitConfig
import co.lorbemex.android.commons.libs.uson.SerializedName

class Chat @Keep constructor(
    @SerializedName("status") private var status: String? = null,
    @SerializedName("status_text") val statusText: String? = null,
    @SerializedName("channel_sid") private val channelSid: String? = null,
    @SerializedName("timeout_at") private val timeoutAt: String? = null,
    @SerializedName("provider_type") val providerType: String? = null,
    @SerializedName("provider_channel_id") private val providerChannelId: String? = null,
    @SerializedName("region") val region: String? = null
) : InitConfig() {
    override val entityNamePlural: String = "chats"

    override val entityName: String = "chat"

    /**
     * status takes part in chatStatus and therefore in equals and hashCode, so calling this
     * changes the object's hash.
     */
    fun setStatus(status: String?) {
        this.status = status
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Chat) return false

        // Both sides use the provider channel id when set, else the channel sid, so two chats
        // match even if one stored the id under the other field.
        val lhsChannelId = effectiveChannelId
        val rhsChannelId = other.effectiveChannelId

        val lhsIsEmpty = lhsChannelId.isNullOrEmpty()
        val rhsIsEmpty = rhsChannelId.isNullOrEmpty()

        // A null and an empty channel id count as equal here, and hashCode maps both to 0 to stay
        // consistent with this rule.
        return (id == other.id
                && chatStatus == other.chatStatus
                && (lhsIsEmpty && rhsIsEmpty || !lhsIsEmpty && lhsChannelId == rhsChannelId)
                && (agent == null && other.agent == null || agent == other.agent)
                && providerType == other.providerType)
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + chatStatus.hashCode()
        // Empty ids are turned into null by takeIf, so "" and null both contribute 0, matching
        // equals.
        result = 31 * result + (effectiveChannelId?.takeIf { it.isNotEmpty() }?.hashCode() ?: 0)
        result = 31 * result + agent.hashCode()
        result = 31 * result + (providerType?.hashCode() ?: 0)
        return result
    }

    val effectiveChannelId: String?
        get() = providerChannelId ?: channelSid

    val chatStatus: AssignmentStatus
        get() {
            // A missing status is reported as Queued rather than null.
            val statusVal = status ?: return AssignmentStatus.Queued
            // Matches on each enum's value string; any unrecognised text, for example "foo", also
            // falls back to Queued.
            return AssignmentStatus.values().firstOrNull { it.value == statusVal } ?: AssignmentStatus.Queued
        }

    /**
     * Only tests that a timeout string is present and non-empty; the string is never parsed as a
     * time.
     */
    val hasTimeout: Boolean
        get() = !timeoutAt.isNullOrEmpty()

    override fun toString(): String {
        return "Chat(status=$status, statusText=$statusText, channelSid=$channelSid, timeoutAt=$timeoutAt, " +
                "providerType=$providerType, providerChannelId=$providerChannelId, region=$region)"
    }
}
