/*
 * Concrete quick-reply message whose constructor forwards every argument unchanged to the sealed
 * VirtualAgentQuickReplyChatMessage base, adding no state or behaviour of its own.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.agent.VirtualAgent
import java.util.Date

class VirtualAgentQuickReplyButtonsChatMessage(
    localId: Int,
    sid: String,
    timestamp: Date,
    body: String?,
    quickReplyButtons: List<QuickReplyButton>,
    virtualAgent: VirtualAgent?,
    messageIndex: Long
) : VirtualAgentQuickReplyChatMessage(
    localId,
    sid,
    timestamp,
    body,
    quickReplyButtons,
    virtualAgent,
    messageIndex
)
