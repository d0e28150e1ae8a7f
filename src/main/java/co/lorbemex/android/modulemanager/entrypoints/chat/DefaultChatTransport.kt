package co.lorbemex.android.modulemanager.entrypoints.chat

import co.lorbemex.android.modulemanager.entrypoints.log.Logger

class DefaultChatTransport<T : ChatMessage> (private val logger: Logger) : ChatTransport<T> {

    companion object {

        private const val LOG_MESSAGE = "This is a placeholder in case of a missing chat transport dependency"
    }

    override fun connect() {
        logger.d(LOG_MESSAGE)
    }

    override fun disconnect() {
        logger.d(LOG_MESSAGE)
    }

    override fun getState(): ChatTransportState {
        logger.d(LOG_MESSAGE)
        // Always DISCONNECTED, since connect records nothing.
        return ChatTransportState.DISCONNECTED
    }

    /**
     * The message is neither delivered nor reported to any listener, as this class holds none.
     */
    override fun send(chatMessage: T) {
        logger.d(LOG_MESSAGE)
    }

    override fun sendMessagePreview(chatMessage: ChatMessage) {
        logger.d(LOG_MESSAGE)
    }

    override fun onTypingStarted() {
        logger.d(LOG_MESSAGE)
    }

    override fun onTypingStopped() {
        logger.d(LOG_MESSAGE)
    }
}
