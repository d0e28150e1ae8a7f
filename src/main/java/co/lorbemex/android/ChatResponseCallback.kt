/*
 * Turns a chat-creation HTTP result into ChatStarter callbacks, saving a successful chat to the
 * owner's local repository before notifying the callback.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.Chat

internal class ChatResponseCallback(
    private val callback: ChatStarter.ChatCallback,
    private val owner: ChatStarter
) : ResponseCallback<Chat> {

    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
        // A transport failure has no status, so 0 and no body are reported.
        callback.onFailureWithMessage(0, null)
    }

    override fun onResponse(httpRequest: HttpRequest, response: HttpResult<Chat>) {
        val chat = response.body
        val statusCode = response.statusCode
        if (statusCode == 200 && chat != null) {
            owner.localRepository.chat = chat
            callback.onChatCreated(chat)
        } else {
            callback.onFailureWithMessage(response.statusCode, response.errorBody)
        }
    }
}
