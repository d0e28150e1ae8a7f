/*
 * Presenter that turns chat lifecycle events (start, assignment, agent changes, end messages) into
 * calls on CallScreenView. The handlers share the chatEnded and sessionPending flags. While
 * sessionPending is set, onChatAssigned skips its UI updates, and chatEnded stops setInputEnabled2
 * from re-enabling input. Every end path that hides input goes through finishOrRate, which picks a
 * survey, a CSAT prompt or finishChat. checkSmartAction shows a smart action stored in
 * LocalRepository when the chat is shown or an action is consumed.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.chat.message.ChatEndedMessage
import co.lorbemex.android.commons.domain.chat.message.DeflectToEmailButton
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.data.model.Chat
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import java.util.Timer

class ChatPresenter(
    internal val view: CallScreenView,
    internal val ujetContext: ContextStore,
    private val biometricsVerification: BiometricVerifier,
    private val localRepository: LocalRepository,
    @JvmField internal val chatServiceInteractor: ChatView4,
    internal val useCaseHandler: TaskExecutor,
    private val getCompany: StateChangeHandler,
    internal val getMenu: MenuUseCase,
    private val getSelectedMenuId: LookupUseCase,
    private val apiManager: UjetApi,
    private val configuration: UjetConfig
) : ChatListener {
    /**
     * Once this is true, setInputEnabled2(true) is ignored. endChat, showMessage,
     * showChatWithAgent and a 409 with a message set it, and updateEndedState overwrites it with
     * the timeout flag.
     */
    internal var chatEnded = false
    internal var sessionPending = false

    /**
     * Virtual-agent config from the latest showChatEvent. It stays null until then, which keeps
     * the progress indicator hidden.
     */
    private var chatContext: VirtualAgentConfig? = null
    private val timer: Timer by lazy { Timer() }
    private var pendingAction: CallTimeoutTask? = null

    internal var reconnecting = false

    /**
     * Progress shows only when the config allows skipping the virtual agent and the status is
     * VaAssigned. For example, Assigned status or a null config gives false.
     */
    private fun updateVirtualAgentState(chat: Chat) {
        view.setProgressVisible(chatContext?.allowSkipVirtualAgent == true
            && chat.chatStatus == AssignmentStatus.VaAssigned)
    }

    override fun showLoading() {
        if (view.isAttached) {
            view.refresh()
        }
    }

    override fun hideLoading() {
        view.hideLoading()
    }

    override fun showEmpty() {
        view.showEmptyState()
    }

    override fun onRetry() {
        view.setAttachmentsVisible(false)
    }

    override fun showRating() {
        view.setEditable(true)
        view.setRecordingEnabled(false)
        view.setBusy(false)
    }

    override fun close() {
        view.setAttachmentsVisible(true)
    }

    /**
     * Returns true only when a stored smart action was shown, and false at once when none is
     * stored. A non-VERIFY action is held back while view.isSending is true. VERIFY is held back
     * while biometric verification is in progress.
     */
    private fun checkSmartAction(): Boolean {
        val requestType = localRepository.ongoingSmartAction ?: return false
        // Show the smart action unless one is already showing.
        val ret: Boolean
        if (requestType != RequestType.VERIFY && view.isSending) {
            Logger3.logDebug("Already the smart action is showing")
            ret = false
        } else if (requestType == RequestType.VERIFY && biometricsVerification.verificationInProgress) {
            Logger3.logDebug("Already the verify smart action is showing")
            ret = false
        } else {
            // COBROWSE has its own view entry point, and every other type goes through
            // showChannel.
            if (requestType == RequestType.COBROWSE) {
                view.showCobrowse()
            } else {
                view.showChannel(requestType)
                Logger3.logDebug("Show %s", requestType.name)
            }
            ret = true
        }
        return ret
    }

    fun refreshUi() {
        view.hideKeyboard2()
        view.hideFab()
    }

    override fun hideKeyboard() {
        if (view.isAttached) {
            view.showLoading2()
        }
    }

    /** The chat's "continue by email" reply: escalates or opens the email form, by the company's setting. */
    fun deflectToEmail(button: DeflectToEmailButton) {
        useCaseHandler.executeOnMain(getCompany, StateChangeHandler.StateChange(false, true), DeflectToEmailCallback(this, button))
    }

    /**
     * Sends getCompany the same StateChange(false, true) request as deflectToEmail, but
     * ChatPreviewCallback handles the result. The session tagged "chat" is then resumed.
     */
    fun requestChat() {
        val request = StateChangeHandler.StateChange(false, true)
        val callback = ChatPreviewCallback(this)
        useCaseHandler.executeOnMain(getCompany, request, callback)
        ServiceProvider.provideAppState().resumeSession("chat")
    }

    /**
     * Only a 409 with a non-empty message marks the chat ended and passes the message to
     * setFormResult. For example, a 409 with a null message, or a 500, only hides loading.
     */
    override fun showError(code: Int, message: String?) {
        if (code == 409 && !message.isNullOrEmpty()) {
            chatEnded = true
            view.setFormResult(true, message)
        } else {
            view.hideLoading()
        }
    }

    override fun onChatClosed(chat: Chat) {
        view.setTypingVisible(true)
        view.setBusy(false)
    }

    /**
     * sessionPending is cleared first so that later onChatAssigned calls update the UI. A null
     * statusText shows as an empty string.
     */
    override fun onChatStarted(chat: Chat) {
        sessionPending = false
        setInputEnabled2(false)
        showAgent(null, chat.statusText)
        view.setEditable(true)
        updateWaitingState(chat)
        view.showError(chat.statusText ?: "")

        updateVirtualAgentState(chat)
        updateCobrowseVisibility(chat)
    }

    /**
     * Cobrowse is offered only if the module is enabled, the chat has the feature and the status
     * is Assigned. VaAssigned does not count.
     */
    private fun updateCobrowseVisibility(chat: Chat) {
        view.setCobrowseVisible(Cobrowse.isEnabled && chat.hasCobrowseFeature()
            && chat.chatStatus == AssignmentStatus.Assigned)
    }

    /**
     * Disabling input before chatEnded changes does no harm, because setInputEnabled2(false)
     * always passes its guard. After this runs, chatEnded equals isTimeout.
     */
    private fun updateEndedState(isTimeout: Boolean) {
        view.hideFab()
        setInputEnabled2(false)
        view.setBusy(false)
        chatEnded = isTimeout
        view.setRefreshing(isTimeout)
    }

    private fun updateWaitingState(chat: Chat) {
        view.setRecordingEnabled(listOf(
            AssignmentStatus.Assigned, AssignmentStatus.VaAssigned).contains(chat.chatStatus))
    }

    /**
     * Avatar and name are shown only for a non-null agent. The status line is statusText if it is
     * non-empty, otherwise the end user's name. If both are empty, the method returns without
     * calling showError.
     */
    private fun showAgent(agent: Agent?, statusText: String?) {
        if (agent != null) {
            view.showMessage(agent.avatarUrl)
            view.showTooltip(agent.displayName)
        }
        val message = if (statusText.isNullOrEmpty()) {
            val endUserName = view.getEndUserName()
            if (endUserName.isNullOrEmpty()) {
                return
            }
            endUserName
        } else statusText
        view.showError(message)
    }

    override fun showToast(message: String) {
        view.showHeader(message)
        setInputEnabled2(true)
        view.setBusy(false)
    }

    fun sendMessage(text: String) {
        chatServiceInteractor.isValidInput(text)
    }

    /**
     * The chat is marked ended before the interactor hears who ended it. The flow then always goes
     * to finishOrRate with input hidden.
     */
    fun endChat(endedByValue: String) {
        chatEnded = true
        chatServiceInteractor.showTitle(endedByValue)
        chatServiceInteractor.hasPendingMessage()
        view.showRetry()
        finishOrRate(false)
    }

    override fun onBackPressed() {
        if (view.isAttached) {
            val text = view.sessionId
            if (text.isNullOrEmpty()) {
                return
            }
            sendMessage(text)
            view.showSuccess()
        }
    }

    override fun setInputEnabled(enabled: Boolean) {
        if (view.isAttached) {
            view.setSubmitEnabled(enabled)
        }
    }

    fun finishCobrowse(isFinished: Boolean) {
        val status = if (isFinished) "finished" else "canceled"
        SmartActionHelper.sendInSessionSmartActionStatus(apiManager, localRepository, "cobrowse", status)
        localRepository.clearOngoingSmartAction()
    }

    override fun showChatEvent(context: VirtualAgentConfig?, chat: Chat) {
        chatContext = context
        updateVirtualAgentState(chat)
    }

    fun setDataSource(list: MessageList) {
        view.showMenu(list)
        view.hideFab()
    }

    override fun onAgentChanged(chat: Chat, agent: Agent?) {
        sessionPending = false
        view.setEditable(true)
        updateWaitingState(chat)
        showAgent(agent, chat.statusText)
        view.showTitle2(chat.statusText ?: "")
        updateVirtualAgentState(chat)
        updateCobrowseVisibility(chat)
    }

    /**
     * When sessionPending is set, only the block-termination check runs. With
     * blockChatTerminationByEndUser on, an assignment goes straight to endChat("agent").
     */
    override fun onChatAssigned(chat: Chat, agent: Agent?) {
        if (!sessionPending) {
            setInputEnabled2(true)
            view.setBusy(false)
            showAgent(agent, chat.statusText)
            view.setEditable(true)
        }

        if (configuration.blockChatTerminationByEndUser) {
            endChat("agent")
        }
    }

    override fun onAgentLeft(chat: Chat, agent: Agent) {
        showAgent(agent, chat.statusText)
        view.showTitle2(chat.statusText ?: "")
    }

    override fun setCobrowseState(state: Cobrowse.State) {
        when (state) {
            Cobrowse.State.PENDING -> view.showCobrowsePending()
            Cobrowse.State.ACTIVE -> view.setCobrowseActive(true)
            Cobrowse.State.INACTIVE -> view.setCobrowseActive(false)
            else -> Unit
        }
    }

    /**
     * Disabling always applies. Enabling applies only while the chat has not ended, and even then
     * setCallable gets false when end-user termination is blocked. For example, chatEnded=true
     * with enabled=true does nothing.
     */
    private fun setInputEnabled2(enabled: Boolean) {
        if (!chatEnded || !enabled) {
            view.setCallable(enabled && !configuration.blockChatTerminationByEndUser)
        }
    }

    /**
     * The view is reset only when checkSmartAction showed an action. The result tells the caller
     * whether the action was consumed.
     */
    override fun consumeAction(requestType: RequestType): Boolean {
        val hasAction = checkSmartAction()
        if (hasAction) {
            view.reset()
        }
        return hasAction
    }

    /**
     * Rating data is cleared before the view finishes. Recording restarts only when showInput is
     * true and end-user termination is not blocked.
     */
    private fun finishChat(showInput: Boolean) {
        localRepository.rateRepository.clearRatingData()
        view.finish()
        if (!showInput || configuration.blockChatTerminationByEndUser) {
            return
        }
        view.startRecording()
    }

    override fun showMessage(message: String) {
        view.showHeader(message)

        chatEnded = true
        view.showRetry()
        finishOrRate(false)
    }

    /**
     * The survey takes precedence over CSAT. With surveyEnabled, rating is marked not possible and
     * the survey unanswered. Otherwise an enabled CSAT config sets the send button. If rating is
     * not due, the config is null or neither is enabled, the chat finishes directly.
     */
    internal fun finishOrRate(input: Boolean) {
        val ratingRepository = localRepository.rateRepository
        if (ratingRepository.shouldShowRating()) {
            val config = ratingRepository.rating
            if (config?.surveyEnabled == true) {
                ratingRepository.setRatePossible(false)
                ratingRepository.markSurveyUnanswered()
                view.setScrollEnabled(input)
                return
            } else if (config?.csatSettings?.isEnabled == true) {
                view.setSendButtonEnabled(input)
                return
            }
        }
        finishChat(input)
    }

    /**
     * Busy stays on while the chat is Queued, Assigned or VaAssigned, or while a session is
     * pending. Any stored smart action is then surfaced.
     */
    override fun showChat(chat: Chat) {
        view.setTypingVisible(false)
        view.setBusy(chat.chatStatus == AssignmentStatus.Queued
            || chat.chatStatus == AssignmentStatus.Assigned
            || chat.chatStatus == AssignmentStatus.VaAssigned
            || sessionPending)
        checkSmartAction()
    }

    /**
     * Timeout is checked before Finished, so a finished chat that timed out reports "timeout".
     * With termination blocked, the end runs through finishOrRate. Otherwise the view switches to
     * the ended state, where chatEnded becomes hasTimeout.
     */
    override fun showChatWithAgent(chat: Chat, agent: Agent?) {
        sessionPending = false
        chatEnded = true
        when {
            chat.hasTimeout ->
                chatServiceInteractor.showTitle("timeout")
            chat.chatStatus == AssignmentStatus.Finished ->
                chatServiceInteractor.showTitle("agent")
        }
        if (configuration.blockChatTerminationByEndUser) {
            chatServiceInteractor.hasPendingMessage()
            view.showRetry()
            finishOrRate(false)
        } else {
            updateEndedState(chat.hasTimeout)
            view.setEditable(true)
            updateWaitingState(chat)
            view.setBusy(false)
            setInputEnabled2(false)
            view.setFormResult(false, null)
            showAgent(agent, chat.statusText)
        }
    }

    /**
     * Only ChatEndedMessage items cause any action. Each one either calls endChat with "timeout"
     * or "agent", or, when termination is not blocked, updates the ended state.
     */
    override fun addMessages(vararg messages: ChatMessage) {
        for (message in messages) {
            if (message is ChatEndedMessage) {
                if (configuration.blockChatTerminationByEndUser) {
                    endChat(if (message.isTimeout) "timeout"
                    else "agent")
                } else {
                    updateEndedState(message.isTimeout)
                    view.setBusy(false)
                }
            }
        }
    }
}
