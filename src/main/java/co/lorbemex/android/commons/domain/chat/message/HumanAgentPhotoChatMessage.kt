/*
 * Photo message sent by a human agent. It extends ChatMessage directly rather than a media base
 * class, so it keeps its own private MediaFile. It can only be created through createSent.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class HumanAgentPhotoChatMessage
private constructor(
        localId: Int,
        sid: String,
        timestamp: Date,
        private val mediaFile: MediaFile,
        agent: Agent?,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex) {

    // The name and avatar are snapshots taken from the agent at construction and are mutable
    // afterwards. A null agent leaves both null.
    var agentName: String? = agent?.displayName
    var agentAvatarUrl: String? = agent?.avatarUrl
    override val senderAgent = agent

    // Read from mediaFile on every access, so it is null whenever the file has no URL.
    val photoUrl: String?
        get() = mediaFile.url

    companion object {

        /**
         * Forwards all arguments unchanged to the private constructor.
         */
        fun createSent(
                localId: Int,
                sid: String,
                timestamp: Date,
                mediaFile: MediaFile,
                agent: Agent?,
                messageIndex: Long
        ): HumanAgentPhotoChatMessage {
            return HumanAgentPhotoChatMessage(localId, sid, timestamp, mediaFile, agent, messageIndex)
        }
    }
}
