/*
 * Photo message sent by a virtual agent. It extends ChatMessage directly and keeps its own
 * MediaFile, whose URL becomes photoUrl. The agent's display name is copied once at construction,
 * while the avatar URL is looked up from the agent each time.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.VirtualAgent
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class VirtualAgentPhotoChatMessage
private constructor(
        localId: Int,
        sid: String,
        timestamp: Date,
        private var mediaFile: MediaFile,
        private val virtualAgent: VirtualAgent?,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex) {

    // A snapshot of the display name that callers may overwrite; it is null for a null agent.
    var agentName: String? = virtualAgent?.displayName

    // Evaluated on each read, so it yields null whenever the agent is null.
    val agentAvatarUrl: String?
        get() = virtualAgent?.avatarUrl

    override val senderAgent: VirtualAgent? = virtualAgent

    // Read from mediaFile on every access, so it may be null.
    val photoUrl: String?
        get() = mediaFile.url

    companion object {

        /**
         * The only way to build this message, since the constructor is private; all arguments are
         * passed through unchanged.
         */
        fun createSent(
                localId: Int,
                sid: String,
                timestamp: Date,
                mediaFile: MediaFile,
                virtualAgent: VirtualAgent?,
                messageIndex: Long
        ): VirtualAgentPhotoChatMessage {

            return VirtualAgentPhotoChatMessage(
                    localId,
                    sid,
                    timestamp,
                    mediaFile,
                    virtualAgent,
                    messageIndex
            )
        }
    }

}
