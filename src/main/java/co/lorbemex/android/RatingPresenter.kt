/*
 * Finds the agent for the rating screen and picks which rating view to show. loadAgent takes the
 * agent from the stored rating reference, or from the cached call or chat when its id matches, or
 * otherwise fetches the communication. A fetched result arrives through AgentFetchCallback, which
 * enables rating for it and shows the agent. The rating, comment and communication fields then
 * steer showRating.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.data.model.Chat

internal class RatingPresenter(
    val localRepository: LocalRepository, val apiManager: UjetApi,
    val view: AgentView
) {

    private var agent: Agent? = null
    /**
     * Zero until a score is given; showRating treats any value below 1 as unrated.
     */
    var rating = 0
    var communication: InitConfig? = null
    var comment: String? = null
    var submitting = false
    private var commentEnabled = false
    //region Init

    fun loadAgent() {
        if (localRepository.rateRepository.shouldShowRating()) {
            val reference = localRepository.rateRepository.rating
            if (reference != null) {
                // A human agent takes precedence over a virtual agent, and the agent is looked up
                // only when neither is set.
                if (reference.agent != null) {
                    agent = reference.agent
                } else if (reference.virtualAgent != null) {
                    agent = reference.virtualAgent
                } else {
                    if (reference is Call) {
                        val callId: Int = reference.id
                        val call: Call? = localRepository.call
                        // The cached call is used only when it is the same call and already has an
                        // agent, for example reference id 42 with cached call id 42.
                        if (call != null && call.id == callId && call.agent != null) {
                            this.agent = call.agent
                            localRepository.rateRepository.enableCallRating(call)
                        } else {
                            // Otherwise the call is fetched, and its agent arrives later through
                            // the callback, possibly after showRating has already run without it.
                            val callback = AgentFetchCallback<Call>()
                            apiManager.getCall(
                                callId,
                                TaskCallbackAdapter<Call>(callback)
                            )
                        }
                    } else {
                        val chatId: Int = reference.id
                        val chat: Chat? = localRepository.chat
                        if (chat != null && chat.id == chatId && chat.agent != null) {
                            agent = chat.agent
                            localRepository.rateRepository.enableChatRating(chat)
                        } else {
                            val callback = AgentFetchCallback<Chat>()
                            // Chats are fetched with a hand-built GET on chats/{chatId} and run
                            // through the api runner directly.
                            val request: HttpRequest =
                                HttpRequest.Builder(apiManager.baseUrl, "chats/{chatId}", HttpMethod.Get)
                                    .addPathParam("chatId", chatId)
                                    .build()
                            apiManager.apiRunner
                                .enqueue(
                                    request,
                                    Chat::class.java,
                                    TaskCallbackAdapter<Chat>(callback)
                                )
                        }
                    }
                }
            }
            // This is set even when the reference is null, and it must be set before showRating
            // reads its CSAT settings.
            communication = reference
            showRating()
        } else {
            // When there is nothing to rate, stale rating data is cleared and the agent list is
            // shown instead.
            localRepository.rateRepository.clearRatingData()
            if (view.isAttached) {
                view.showAgentList()
            }
        }
    }

    /**
     * Shows the agent while no rating is given; otherwise shows the rating
     * with the comment when feedback is enabled, or without it when not.
     */
    fun showRating() {
        // Without an attached view, nothing is shown and no state changes.
        if (!view.isAttached) return
        if (rating < 1) {
            view.showAgentAt(agent, rating)
        } else {
            // Whether feedback is enabled for this communication
            val feedbackEnabled: Boolean =
                communication?.csatSettings?.isFeedbackEnabled ?: false
            if (feedbackEnabled) {
                view.showAgentDetails(agent, rating, comment, commentEnabled)
            } else {
                view.showAgentStatus(agent, rating, commentEnabled)
            }
        }
    }

    /**
     * Stores the fetched communication for rating and shows its agent.
     */
    private inner class AgentFetchCallback<T : InitConfig> : TaskCallback<T> {
        override fun onTaskSuccess(reference: T) {
            val communication = reference as InitConfig
            // Any communication other than a Call is treated as a Chat.
            if (communication is Call) {
                localRepository.rateRepository.enableCallRating(communication)
            } else {
                localRepository.rateRepository.enableChatRating(communication as Chat)
            }
            agent = communication.agent
            if (view.isAttached) {
                // Only the agent is shown here; the rating view is not redrawn.
                view.showAgent(agent)
            }
        }

        override fun onTaskFailure() {
            Logger.logWarning("Failed to get agent for rating")
        }
    }

    //endregion
}
