package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.agent.VirtualAgent
import java.util.Date

/**
 * Message indicating CLIENT that the sender is an agent.
 */
sealed class VirtualAgentQuickReplyChatMessage(
    localId: Int,
    sid: String,
    timestamp: Date,
    body: String?,
    val quickReplyButtons: List<QuickReplyButton>,
    private val virtualAgent: VirtualAgent?,
    messageIndex: Long
) : VirtualAgentChatMessage(localId, sid, timestamp, body, virtualAgent, messageIndex) {

    /**
     * A flag to make the quick replies hidden.
     */
    var quickReplyButtonsVisible = true

    /**
     * Returns the agent kept by this class, so the result does not depend on how the parent stores
     * it.
     */
    override val senderAgent: VirtualAgent?
        get() = virtualAgent
}
