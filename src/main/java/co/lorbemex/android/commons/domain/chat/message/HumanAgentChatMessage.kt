/*
 * Text message sent by a human agent. The agent's id, display name and avatar URL are copied once
 * at construction into mutable fields, and message turns a null raw text into an empty string.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class HumanAgentChatMessage(
        localId: Int,
        sid: String, timestamp: Date,
        private val rawMessage: String?,
        agent: Agent?,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex) {

    /**
     * With a null agent the id falls back to 0, and the name and avatar stay null.
     */
    var agentId: Int = agent?.id ?: 0
    var agentName: String? = agent?.displayName
    var agentAvatarUrl: String? = agent?.avatarUrl

    override val senderAgent = agent

    val message: String
        get() = rawMessage ?: ""

}
