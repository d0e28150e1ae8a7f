/*
 * Quick-reply message that forwards each argument to the sealed quick-reply base and adds nothing;
 * only its type sets it apart from the buttons variant.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.agent.VirtualAgent
import java.util.Date

class VirtualAgentQuickReplyListChatMessage(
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
