/*
 * Text message from a virtual agent, open for subclassing. agentName is copied once and can be
 * reassigned, while agentAvatarUrl is read from the agent on each access. A null raw text reads as
 * an empty string.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.agent.VirtualAgent
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

open class VirtualAgentChatMessage(
        localId: Int,
        sid: String,
        timestamp: Date,
        private val rawMessage: String?,
        private val virtualAgent: VirtualAgent?,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex) {

    var agentName: String? = virtualAgent?.displayName

    val agentAvatarUrl: String?
        get() = virtualAgent?.avatarUrl

    override val senderAgent: VirtualAgent? = virtualAgent

    val message: String
        get() = rawMessage ?: ""
}
