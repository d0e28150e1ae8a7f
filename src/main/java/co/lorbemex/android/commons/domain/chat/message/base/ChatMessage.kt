package co.lorbemex.android.commons.domain.chat.message.base

import androidx.annotation.Keep
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.chat.message.ChatMessageStatus
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import java.util.Date

/**
 * Base class for chat messages.
 */
abstract class ChatMessage : Comparable<ChatMessage> {

    /**
     * Message status (what is the status of message).
     */
    var messageStatus = ChatMessageStatus.Sending

    /**
     * Decimal index (double type of messageIndex).
     */
    var messageSubIndex: Double? = null
        private set

    /**
     * Logger.
     */
    val logger = EntryPointFactory.provideEntryPoint(Logger::class.java)

    /**
     * Local ID of a chat message.
     */
    var localId: Int = 0
        private set

    /**
     * Server ID.
     */
    var sid: String? = null
        private set

    /**
     * Timestamp of creation.
     */
    private var storedTimestamp: Date

    /**
     * Local timestamp; takes precedence over the stored timestamp when set.
     */
    private var localTimestamp: Date? = null

    /**
     * Message index.
     */
    var messageIndex: Long? = null

    /**
     * Constructor with a server ID and message index.
     */
    constructor(localId: Int, sid: String, timestamp: Date, messageIndex: Long) {
        this.localId = localId
        storedTimestamp = timestamp
        this.sid = sid
        this.messageIndex = messageIndex
    }

    /**
     * Constructor for local DTOs.
     */
    @Keep
    constructor() {
        // localId stays 0 and sid and messageIndex stay null, so these messages sort after indexed
        // ones.
        storedTimestamp = Date()
    }

    /**
     * Constructor for local DTOs with explicit timestamp.
     * The timestamp and messageIndex would assign same value.
     */
    constructor(localId: Int, localTimestamp: Date) {
        this.localId = localId
        this.localTimestamp = localTimestamp
        this.storedTimestamp = localTimestamp
        // The index is the epoch milliseconds of the local timestamp, so a timestamp of 1000 ms
        // gives index 1000.
        this.messageIndex = localTimestamp.time
    }

    // Once the local constructor sets a local timestamp, it wins over any later timestamp
    // assignment.
    var timestamp: Date
        get() = localTimestamp ?: storedTimestamp
        set(timestamp) {
            storedTimestamp = timestamp
        }

    /**
     * Message could be sent by End User.
     */
    open fun messageByEndUser(): Boolean {
        return false
    }

    open val senderAgent: Agent?
        get() = null

    /**
     * Assign a decimal index to a message.
     * If the message index is null, the decimal index would be null.
     */
    fun assignSubIndex(index: Int) {
        // Example: index 1000 with sub-index 3 gives 1000.3. A sub-index of 10 or more reaches the
        // next whole index.
        messageSubIndex = messageIndex?.plus(index.toDouble() / 10.0)
    }

    /**
     * Messages with an index sort before those without.
     * Otherwise, compare timestamp.
     */
    override fun compareTo(other: ChatMessage): Int {
        val selfIndex = messageIndex
        val otherIndex = other.messageIndex
        // When both messages have an index, they are ordered by stored timestamp, not by the index
        // value or the local timestamp that getTimestamp returns.
        return when {
            selfIndex != null && otherIndex == null -> -1
            // Reached when this message has no index and the other message has one.
            selfIndex == null && otherIndex != null -> 1
            else -> storedTimestamp.compareTo(other.storedTimestamp)
        }
    }

}
