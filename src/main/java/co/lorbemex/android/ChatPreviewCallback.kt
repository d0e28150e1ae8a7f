/*
 * Copies the company's message preview flag into the presenter on success, and logs a warning on
 * error.
 */
package co.lorbemex.android

/**
 * Reads from the loaded company whether chat message preview is enabled
 */
class ChatPreviewCallback(val chat: ChatPresenter) : UseCaseHandler.ResultCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(o: StateChangeHandler.ResultPayload) {
        val result = o.result
        val chatSettings = result.chatSettings
        // A missing chatSettings or a null flag sets reconnecting to false.
        chat.reconnecting = chatSettings?.messagePreview ?: false
        Logger3.logDebug("Chat preview enabled ${chat.reconnecting}")
    }

    override fun onError() {
        Logger3.logWarning("Couldn't get cached company data")
    }
}
