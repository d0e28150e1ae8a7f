/*
 * Events a chat transport pushes to its owner: state changes, members joining or leaving, typing
 * by others, incoming messages and the outcome of sends.
 */
package co.lorbemex.android.modulemanager.entrypoints.chat

import java.util.Date

interface ChatTransportListener<T : ChatMessage> {

    fun onTransportStateChanged(state: ChatTransportState)

    fun onMemberJoined(identity: String)

    fun onMemberLeft(identity: String)

    fun onTypingStarted(identity: String)

    fun onTypingEnded(identity: String)

    /**
     * Incoming messages arrive as separate fields rather than as a T, while the sent and failed
     * callbacks receive a T.
     */
    fun onMessageReceived(id: String, body: String, authorIdentity: String, date: Date, messageIndex: Long)

    fun onMessageSent(chatMessage: T)

    fun onMessageSendFailed(message: T)
}
