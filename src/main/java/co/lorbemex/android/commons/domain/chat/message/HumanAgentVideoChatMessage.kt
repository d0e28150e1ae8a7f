/*
 * Video message sent by a human agent, built on DocumentChatMessage. Agent name and avatar URL are
 * copied once at construction, while senderAgent keeps the agent object itself.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.Agent
import java.util.Date

class HumanAgentVideoChatMessage
private constructor(
        localId: Int,
        sid: String,
        timestamp: Date,
        uploadMedia: MediaFile,
        agent: Agent?,
        messageIndex: Long
) : DocumentChatMessage(localId, sid, timestamp, uploadMedia, messageIndex) {


    var agentAvatarUrl: String? = agent?.avatarUrl
    var agentName: String? = agent?.displayName
    override val senderAgent: Agent? = agent

    companion object {

        /**
         * Unlike its sibling factories, this one takes no localId.
         */
        fun createSent(
                sid: String,
                timestamp: Date,
                mediaFile: MediaFile,
                agent: Agent?,
                messageIndex: Long
        ): HumanAgentVideoChatMessage {
            // The local id is fixed at 0 for every message created here.
            return HumanAgentVideoChatMessage(0, sid, timestamp, mediaFile, agent, messageIndex)
        }
    }
}
