/*
 * A chat message holding a greeting text together with the base local ID, sid, timestamp and
 * index.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class GreetingChatMessage(
    localId: Int,
    sid: String,
    timestamp: Date,
    val message: String,
    messageIndex: Long
) : ChatMessage(localId, sid, timestamp, messageIndex)
