/*
 * A chat message for the end of a chat, holding the message text and whether the chat ended by
 * timeout. Both constructors set the same two fields; the first calls the base constructor without
 * sid and messageIndex.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.Date

class ChatEndedMessage : ChatMessage {
    /**
     * whether or not the chat ended due to a timeout
     */
    val isTimeout: Boolean

    val message: String

    constructor(localId: Int, timestamp: Date, timeout: Boolean, message: String) : super(localId, timestamp) {
        isTimeout = timeout
        this.message = message
    }

    constructor(localId: Int, sid: String, timestamp: Date, timeout: Boolean, message: String, messageIndex: Long)
        : super(localId, sid, timestamp, messageIndex) {
        isTimeout = timeout
        this.message = message
    }
}
