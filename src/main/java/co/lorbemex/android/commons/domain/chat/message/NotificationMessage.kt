/*
 * Received chat message holding a non-null notification text and an optional member identity
 * string.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class NotificationMessage(
        localId: Int,
        sid: String,
        timestamp: Date,
        val message: String,
        val memberIdentity: String?,
        messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex)
