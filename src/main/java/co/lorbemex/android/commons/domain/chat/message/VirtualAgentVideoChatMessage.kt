/*
 * Video message from a virtual agent: DocumentChatMessage holds the media file while this class
 * exposes the agent's name, avatar and identity; the private constructor leaves createSent as the
 * only factory.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.VirtualAgent
import java.util.Date

class VirtualAgentVideoChatMessage private constructor(
    localId: Int,
    sid: String,
    timestamp: Date,
    uploadMedia: MediaFile,
    private val virtualAgent: VirtualAgent?,
    messageIndex: Long
) : DocumentChatMessage(localId, sid, timestamp, uploadMedia, messageIndex) {

    /**
     * Read once at construction and writable later, whereas agentAvatarUrl reads the agent on each
     * access.
     */
    var agentName: String? = virtualAgent?.displayName

    val agentAvatarUrl: String?
        get() = virtualAgent?.avatarUrl

    override val senderAgent: VirtualAgent?
        get() = virtualAgent

    companion object {
        fun createSent(
            sid: String,
            timestamp: Date,
            mediaFile: MediaFile,
            virtualAgent: VirtualAgent?,
            messageIndex: Long
        ): VirtualAgentVideoChatMessage {
            return VirtualAgentVideoChatMessage(0, sid, timestamp, mediaFile, virtualAgent, messageIndex)
        }
    }
}
