/*
 * Logs failed chat escalations. A response with no body and a thrown failure both log a warning
 * with the chat id, and a successful response causes no other action.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.Chat

internal class EscalateChatCallback(private val chat: Chat) : ResultHandler<Escalation> {
    override fun onResponse(httpRequest: Request, response: HttpResponse2<Escalation>) {
        if (response.body == null) {
            Logger3.logWarning("Failed to escalate chat %d", chat.id)
        }
    }

    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        Logger3.logWarning(throwable, "Failed to escalate chat %d", chat.id)
    }
}
