package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.Deflection
import co.lorbemex.android.commons.domain.Document
import co.lorbemex.android.commons.domain.Image
import co.lorbemex.android.commons.domain.Video
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.agent.VirtualAgent
import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * This class contains the content fields of a received ChatMessage
 */
class ChatMessageContent {
    /**
     * Text message content
     */
    @SerializedName(value = "content")
    val content: String = ""

    /**
     * Setters are private throughout, so values are written only inside this class or by
     * reflection, such as a deserializer.
     */
    @SerializedName("status")
    var status: String? = null
        private set

    /**
     * Event sent by the server
     */
    @SerializedName(value = "event")
    var event: String? = null
        private set

    /**
     * for event messages or member messages associated with events, this is the string identity of the member
     */
    @SerializedName(value = "memberIdentity")
    var memberIdentity: String? = null
        /**
         * The getter returns an empty string when no member identity was set, so reads never yield
         * null.
         */
        private set
        get() = field ?: ""

    /**
     * Associated with event messages. This will be the name of the member associated with the event.
     */
    @SerializedName(value = "memberName")
    var memberName: String? = null
        private set

    /**
     * Reason message when the agent escalates a chat
     */
    @SerializedName(value = "escalation_reason")
    var escalationReason: String? = null
        private set

    /**
     * Escalation ID
     */
    @SerializedName(value = "escalation_id")
    var escalationId: Int? = null
        private set

    /**
     * Agent's data
     */
    @SerializedName(value = "agent")
    var agent: Agent? = null
        private set

    /**
     * Agent's data of the recipient
     */
    @SerializedName(value = "to_agent")
    var toAgent: Agent? = null
        private set

    /**
     * Virtual agent data of the recipient
     */
    @SerializedName(value = "to_virtual_agent")
    var toVirtualAgent: VirtualAgent? = null
        private set

    /**
     * Quick reply buttons
     */
    @SerializedName(value = "buttons")
    var buttons: List<String>? = null
        /**
         * Null when absent rather than an empty list, so check for null before iterating.
         */
        private set

    /**
     * Chat timeout
     */
    @SerializedName(value = "timeout")
    var timeout: Boolean = false
        /**
         * Stays false when the payload has no timeout field.
         */
        private set

    /**
     * Local ID of sent chat message
     */
    @SerializedName(value = "local_id")
    var localId: Int = 0
        /**
         * Zero is the default when local_id is absent, so a missing value cannot be told apart
         * from a sent zero.
         */
        private set

    /**
     * Like localId, this is zero when media_id is absent.
     */
    @SerializedName(value = "media_id")
    var mediaId: Int = 0
        private set

    /**
     * Information about image metadata
     */
    @SerializedName(value = "image")
    var image: Image? = null
        private set

    /**
     * Information about video metadata
     */
    @SerializedName(value = "video")
    var video: Video?= null
        private set

    /**
     * Information about document metadata
     */
    @SerializedName(value = "document")
    var document: Document?= null
        private set

    @SerializedName(value = "title")
    var title: String? = null
        private set

    /**
     * It is used to identify how the message was deflected.
     */
    @SerializedName(value = "type")
    var type: String? = null
        private set

    @SerializedName(value = "deflection")
    var deflection: Deflection? = null
        private set
}
