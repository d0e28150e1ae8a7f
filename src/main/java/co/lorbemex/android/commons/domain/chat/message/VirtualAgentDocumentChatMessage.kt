/*
 * Document message sent by a virtual agent. It is created only through createSent, and senderAgent
 * returns the stored VirtualAgent on each read.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.VirtualAgent
import java.util.Date

class VirtualAgentDocumentChatMessage
private constructor(
    localId: Int,
    sid: String,
    timestamp: Date,
    uploadMedia: MediaFile,
    private val virtualAgent: VirtualAgent?,
    messageIndex: Long
) : DocumentChatMessage(localId, sid, timestamp, uploadMedia, messageIndex) {

    // Copied once at construction and mutable afterwards. It is null when the virtual agent or its
    // name is null.
    var agentName: String? = virtualAgent?.displayName

    // Unlike agentName, this is read from the virtual agent on every access, so it follows the
    // agent's current avatar URL.
    val agentAvatarUrl: String?
        get() = virtualAgent?.avatarUrl

    override val senderAgent: VirtualAgent?
        get() = virtualAgent

    companion object {
        /**
         * Passes every argument unchanged to the private constructor.
         */
        fun createSent(
            localId: Int,
            sid: String,
            timestamp: Date,
            mediaFile: MediaFile,
            virtualAgent: VirtualAgent?,
            messageIndex: Long
        ): VirtualAgentDocumentChatMessage {
            return VirtualAgentDocumentChatMessage(
                localId, sid, timestamp,
                mediaFile, virtualAgent, messageIndex
            )
        }
    }
}
