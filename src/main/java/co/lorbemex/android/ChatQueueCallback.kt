/*
 * Relays a chat-queueing result: success hands the chat to the poller, and failure logs the chat
 * id and notifies onNoChat.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.data.model.Chat

class ChatQueueCallback(val presenter: ChatPoller, val chatId: Int) : TaskCallback<Chat> {
  override fun onTaskSuccess(value: Chat) {
    presenter.applyChat(value)
  }

  override fun onTaskFailure() {
    logWarning("Failed to queue the chat %d", chatId)
    presenter.listener?.onNoChat()
  }
}
