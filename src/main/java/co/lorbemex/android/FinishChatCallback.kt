/*
 * Applies the chat returned when finishing it. With keepOpen set it stops polling; otherwise it
 * flushes the chat once the chat is Canceled, Failed or Finished. A failed finish logs the chat id
 * and flushes anyway.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.data.model.Chat

class FinishChatCallback(
    private val presenter: ChatPoller,
    private val keepOpen: Boolean,
    private val chatId: Int
) : TaskCallback<Chat> {

    override fun onTaskSuccess(chat: Chat) {
        presenter.applyChat(chat)

        if (keepOpen) {
            presenter.polling = false
        } else if (chat.chatStatus == AssignmentStatus.Canceled
            || chat.chatStatus == AssignmentStatus.Failed
            || chat.chatStatus == AssignmentStatus.Finished) {
            presenter.flushChat()
        }
    }

    override fun onTaskFailure() {
        Logger.logWarning("Failed to finish the chat %d", chatId)
        presenter.flushChat()
    }
}
