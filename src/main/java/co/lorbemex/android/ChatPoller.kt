/*
 * Keeps one chat up to date by polling the API on the main thread. The caller sets chat and
 * polling, with ended false, before calling scheduleRefresh. From then on pollChat fetches the
 * chat, passes matching results to applyChat, which notifies the listener, and schedules itself
 * again until the poller is inactive. refreshScheduled keeps at most one poll pending.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.Chat
import co.lorbemex.android.internal.UjetInternal

class ChatPoller(
    val apiManager: UjetApi,
    val chatFactory: ChatStarter
) {
    interface ChatListener {
        fun onChatStarted(chat: Chat)
        fun onChatUpdated(chat: Chat)
        fun onChatRefreshed(chat: Chat)
        fun onNoChat()
        fun onChatEvent(reason: String, errorCode: Int, errorMessage: String?)
        fun onChatError(virtualAgentConfig: VirtualAgentConfig?)
        fun onQueuePosition(position: Int)
        fun onChatEnded()
    }

    var refreshScheduled = false
    var retryCount = 0
    var listener: ChatListener? = null
    var chat: Chat? = null
    var polling: Boolean = false
    var ended: Boolean = false

    fun isActive(): Boolean {
        return chat != null && polling && !ended
    }

    fun flushChat() {
        polling = false
        // With no chat it returns before notifying; otherwise the listener gets the last chat
        // before it is dropped.
        listener?.onChatUpdated(chat ?: return)
        chat = null
    }

    fun refreshChat() {
        // One-off fetch that neither touches refreshScheduled nor schedules another poll.
        chat?.run {
            val id = this.id
            apiManager.getChat(id, object : ResultHandler<Chat> {
                override fun onFailure(request: Request, throwable: Throwable) {
                    Logger3.logWarning(throwable, "Failed to refresh chat %d", id)
                }

                override fun onSuccess(request: Request, response: HttpResponse2<Chat>) {
                    val body = response.body
                    if (response.statusCode == 200 && body != null) {
                        applyChat(body)
                    } else {
                        Logger3.logWarning("Failed to refresh chat %d", id)
                    }
                }
            })
        }
    }

    fun scheduleRefresh() {
        if (!isActive() || refreshScheduled) {
            return
        }
        // Delay in ms: 5000 with no chat or a queued one, 2000 when no push token is offered and
        // the chat has no effective channel id, else 30000. A queued chat is thus polled every 5 s
        // and an assigned one with a push token every 30 s.
        MainThread.postDelayed(Runnable(this::pollChat), if (chat == null
            || chat!!.chatStatus === AssignmentStatus.Queued) 5000
        else if (UjetInternal.getUjetRequestListener()?.onRequestPushToken() == null && chat!!.effectiveChannelId == null) 2000
        else 30000.toLong())
        refreshScheduled = true
    }

    private fun pollChat() {
        if (!isActive()) {
            refreshScheduled = false
            return
        }
        val id = chat!!.id

        apiManager.getChat(id, object : ResultHandler<Chat> {
            override fun onSuccess(request: Request, response: HttpResponse2<Chat>) {
                // Cleared first so the scheduleRefresh below can post the next poll.
                refreshScheduled = false
                if (!isActive()) {
                    return
                }
                val body = response.body
                if (response.statusCode == 200 && body != null) {
                    applyChat(body)
                }
                scheduleRefresh()
            }

            override fun onFailure(request: Request, throwable: Throwable) {
                refreshScheduled = false
                if (!isActive()) {
                    return
                }
                scheduleRefresh()
            }
        })
    }

    internal fun applyChat(chat: Chat) {
        // Drops replies for any other chat id, such as late ones after the chat was replaced or
        // flushed.
        if (this.chat == null || this.chat!!.id != chat.id) {
            return
        }
        this.chat = chat
        listener?.onChatRefreshed(chat)
    }
}
