/*
 * Chat message marking a started transfer, adding only a non-null text to the base message fields.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class TransferStartedMessage(
        localId: Int,
        sid: String,
        timestamp: Date,
        val message: String,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex)
