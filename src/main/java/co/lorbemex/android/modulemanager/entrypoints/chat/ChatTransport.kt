/*
 * Contract for a chat connection typed by message kind T: connect and disconnect it, read its
 * state, send messages and previews, and signal typing.
 */
package co.lorbemex.android.modulemanager.entrypoints.chat

interface ChatTransport<T : ChatMessage> {

    fun connect()

    fun disconnect()

    fun getState(): ChatTransportState

    fun send(chatMessage: T)

    fun sendMessagePreview(chatMessage: ChatMessage)

    fun onTypingStarted()

    fun onTypingStopped()
}
