/*
 * Handles the wait-time response for the channel menu. On HTTP 200 with a body, it saves the chat
 * and voice call wait times in their local repositories. It also shows them if the view is
 * attached. Any other status, a missing body or a request failure instead shows the fixed value
 * 86400 for both, and nothing is saved.
 */
package co.lorbemex.android

import java.net.HttpURLConnection

/**
 * Callback to receive api respond for displayWaitingTime() call.
 */
internal class WaitTimeCallback internal constructor(private val owner: ChannelMenuPresenter2) :
    ResultHandler<CallChannels> {
    override fun onResponse(httpRequest: Request, response: HttpResult<CallChannels>) {
        val channels = response.body
        val statusCode = response.statusCode
        // Only status 200 counts as success. For example, 204 or a 200 with no body takes the
        // fallback branch.
        if (statusCode == HttpURLConnection.HTTP_OK && channels != null) {
            val chatWaitTime = channels.getChat()
            // Both values are saved even when the view is detached, so they stay stored after the
            // presenter's view is gone.
            owner.localRepository.getChatRepository().saveInt(
                "chat_wait_time", chatWaitTime
            )
            val callWaitTime = channels.getVoiceCall()
            owner.localRepository.getCallRepository().saveInt(
                "call_wait_time", callWaitTime
            )
            if (owner.view.isAttached) {
                owner.view.setChatWaitTime(chatWaitTime)
                owner.view.setInstantCallWaitTime(callWaitTime)
            }
        } else {
            Logger3.logWarning("displayWaitingTime error with code [%d]", statusCode)
            if (owner.view.isAttached) {
                owner.view.setChatWaitTime(86400)
                owner.view.setInstantCallWaitTime(86400)
            }
        }
    }

    /**
     * A failed request shows the same fallback as a bad status but writes nothing, so earlier
     * saved wait times are kept.
     */
    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        Logger3.logWarning(throwable, "displayWaitingTime error")
        if (owner.view.isAttached) {
            owner.view.setChatWaitTime(86400)
            owner.view.setInstantCallWaitTime(86400)
        }
    }
}
