package co.lorbemex.android.commons.domain.chat.message.base

import java.util.Date

/**
 * Base class for chat messages.
 */
abstract class SendableChatMessage : ChatMessage, co.lorbemex.android.modulemanager.entrypoints.chat.ChatMessage {
    /**
     * Constructor with a server ID and message index.
     */
    constructor(localId: Int, sid: String, timestamp: Date, messageIndex: Long) :
            super(localId, sid, timestamp, messageIndex)

    /**
     * Constructor for local DTOs.
     */
    constructor() : super()

    /**
     * Constructor for local DTOs with explicit timestamp.
     */
    constructor(localId: Int, timestamp: Date) : super(localId, timestamp)
}
