/*
 * Chat message marking a failed transfer, with no fields beyond the base message; note the
 * constructor takes timestamp before sid.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class TransferFailedMessage(localId: Int, timestamp: Date, sid: String, messageIndex: Long) :
    ChatMessage(localId, sid, timestamp, messageIndex)
