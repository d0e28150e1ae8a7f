/*
 * Handles the outcome of a chat creation for a ChatPoller, resetting its retry count and notifying
 * its listener, and on success starting refreshes and requesting virtual agent settings for the
 * chat's language.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.Chat

/**
 * A callback for handling the result of Chat create call
 */
internal class ChatCreateCallback(
    private val chatPresenter: ChatPoller,
    private val requestId: Int
) : ChatStarter.ChatCallback {

    override fun onChatCreated(chat: Chat) {
        chatPresenter.retryCount = 0
        chatPresenter.chat = chat
        chatPresenter.listener?.onChatStarted(chat)

        // Start refreshing the chat's updates
        chatPresenter.scheduleRefresh()

        // The settings request reuses this callback's requestId and the chat's language, and its
        // result goes to VirtualAgentSettingsCallback2 with the same poller.
        val language = chat.language

        // Request the virtual agent settings for the chat
        chatPresenter.apiManager.getVirtualAgentSettings(
            requestId,
            language,
            "chat",
            VirtualAgentSettingsCallback2(
                requestId,
                language,
                chatPresenter
            )
        )
    }

    override fun onFailure(code: Int) {
        chatPresenter.listener?.onChatEvent("Failed to create a chat", code, null)
    }

    override fun onFailureWithMessage(code: Int, message: String?) {
        chatPresenter.retryCount = 0
        chatPresenter.listener?.onChatEvent("Failed to create a chat", code, message)
    }

    /**
     * Ends the chat through the listener instead of reporting an event.
     */
    fun onCancel() {
        chatPresenter.retryCount = 0
        chatPresenter.listener?.onChatEnded()
    }
}
