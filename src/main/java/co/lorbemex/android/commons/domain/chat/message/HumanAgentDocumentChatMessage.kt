/*
 * Document message sent by a human agent. It can only be built through createSent, which passes
 * every argument unchanged to the private constructor.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.agent.Agent
import java.util.Date

class HumanAgentDocumentChatMessage
private constructor(
        localId: Int,
        sid: String,
        timestamp: Date,
        uploadMedia: MediaFile,
        agent: Agent?,
        messageIndex: Long
) : DocumentChatMessage(localId, sid, timestamp, uploadMedia, messageIndex) {


    // These fields are copied from the agent once, so they do not follow later changes to the
    // agent. They can also be reassigned independently of senderAgent.
    var agentAvatarUrl: String? = agent?.avatarUrl
    var agentName: String? = agent?.displayName
    // Keeps the Agent itself, which is null when the sender is unknown.
    override val senderAgent = agent

    companion object {

        fun createSent(
                localId: Int,
                sid: String,
                timestamp: Date,
                mediaFile: MediaFile,
                agent: Agent?,
                messageIndex: Long
        ): HumanAgentDocumentChatMessage {
            return HumanAgentDocumentChatMessage(localId, sid, timestamp, mediaFile, agent, messageIndex)
        }
    }
}
