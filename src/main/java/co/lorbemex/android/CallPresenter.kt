/*
 * Drives the in-call screen from call lifecycle events: most CallUiListener callbacks update the
 * CallView only while it is attached and refresh the agent names, duration, virtual agent and
 * cobrowse controls. fetchEscalations requests a call's escalations and, for rejoinable calls,
 * starts one shared Timer that runs CallDeflectionTask; cancelPollTimer stops it on end, failure,
 * assignment or error. Both timer paths lock the presenter. startDeflection records a chosen
 * deflection, and routeAfterCall reads it when the session ends to choose between rating, a
 * deflection screen and finishing. Until registerInCallState supplies inCallState, every read of
 * it falls back to null-safe defaults such as no agents and not rated.
 */
package co.lorbemex.android

import android.os.SystemClock
import android.text.TextUtils

import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse

import java.net.HttpURLConnection
import java.util.Timer

internal class CallPresenter(val ujetContext: ContextStore,
                             val biometricsVerification: BiometricVerifier,
                             val localRepository: LocalRepository,
                             val view: CallView,
                             val apiManager: UjetApi,
                             val callServiceInteractor: RecorderControl,
                             val useCaseHandler: TaskExecutor,
                             val getCompany: StateChangeHandler,
                             val getMenuPath: MenuUseCase2,
                             val getMenus: MenuUseCase3,
                             val getSelectedMenu: MenuRequest) : CallUiListener {
    /**
     * Set by registerInCallState; each read is null-safe, so before registration there are no
     * agents and the state counts as neither rating-enabled nor rated.
     */
    var inCallState: ChatAgentState? = null
    /**
     * Holds at most one deflection poll timer. It is created in fetchEscalations and cleared by
     * cancelPollTimer, both under the presenter's lock.
     */
    var pollTimer: Timer? = null
    /**
     * Stored by startDeflection for any type and later passed to the voicemail screen and to the
     * menu path request.
     */
    var waitTime: Int = 0
    /**
     * Read by routeAfterCall; while non-null it skips the rating flow there. Scheduled call,
     * voicemail and email reset it to null after their screen; phone leaves it set.
     */
    var deflectionType: ContactMethod? = null
    var deflectionTarget: String? = null
    var isWaitingForDeflection = false
    /**
     * start requests the selected menu name only while this is false.
     */
    var isMenuLoaded = false
    var isVoicemailSet = false
    /**
     * When true, email deflection shows the company details directly instead of fetching the
     * company and the menu path.
     */
    var useCachedCompany: Boolean = false
    /**
     * Virtual agent config from onVirtualAgentChanged; while null, the skip-virtual-agent control
     * stays off.
     */
    var voicemailState: VirtualAgentConfig? = null

    fun onStart() {
        if(view.isAttached) {
            view.showActiveCall()
        }
    }

    fun onPause() {
        view.hideActiveCall()
    }

    fun onResume() {
        view.showRating()
    }

    fun onStop() {
        if(view.isAttached) {
            view.dismissCall()
        }
    }

    /**
     * The poll timer is stopped first so that no deflection task keeps running while
     * routeAfterCall picks the next screen.
     */
    override fun onSessionEnded() {
        cancelPollTimer()
        routeAfterCall()
    }

    fun updateCallDuration() {
        if (view.isAttached) {
            // The result never exceeds elapsedRealtime. With no state it shows 0. The getter reads
            // the call's state through the delegating state (its own lastUpdate field stays 0).
            val time = minOf(inCallState?.getLastUpdate() ?: 0L, SystemClock.elapsedRealtime())
            view.setCallDuration(time)
        }
    }

    /**
     * Shares the presenter lock with the timer-creation block in fetchEscalations, so a cancel
     * cannot interleave with a start; with no timer it only stores null again.
     */
    @Synchronized
    fun cancelPollTimer() {
        pollTimer?.cancel()
        pollTimer = null
    }

    /**
     * Builds name/avatar pairs from the registered agents plus the call's virtual agent, then
     * picks the display by the number of pairs. The single name and avatar prefer the call's
     * agent, then its virtual agent, then the first pair.
     */
    fun updateAgentDisplay(call: Call?) {
        val agents = (inCallState?.agents ?: emptyList<Agent>())
        val displayNames = arrayListOf<Pair<String?, String?>>()

        agents.filterNotNull().mapTo(displayNames) { agent ->
            Pair(agent.displayName, agent.avatarUrl)
        }

        call?.virtualAgent?.let { displayNames.add(Pair(it.displayName, it.avatarUrl)) }

        var displayName: String? = call?.agent?.displayName
                ?: call?.virtualAgent?.displayName
                ?: displayNames.getOrNull(0)?.first
        var avatarUrl: String? = call?.agent?.avatarUrl
                ?: call?.virtualAgent?.avatarUrl
                ?: displayNames.getOrNull(0)?.second

        // Example: agents A and B with no virtual agent give two pairs, so the name is "A & B"
        // with the call agent's avatar, or A's avatar if the call has none. Zero pairs show "no
        // agents" even when the call has its own agent. Three or more pairs set only a name.
        when (displayNames.size) {
            0 -> {
                view.showNoAgents()
                return
            }
            1 -> {
                displayName?.let { view.setAgentName(it) }
                avatarUrl?.let { view.setAgentAvatar(it) }
            }
            2 -> {
                val firstAgent = displayNames[0].first
                val agentName = "$firstAgent & ${displayNames[1].first}"
                view.setAgentName(agentName)
                avatarUrl?.let { view.setAgentAvatar(it) }
            }
            else -> {
                displayName?.let { view.setAgentName(it) }
            }
        }
    }

    override fun onCallConnecting(call: Call) {
        if(view.isAttached){
            view.resetCallControls()
            callServiceInteractor.start()
        }
    }

    override fun showNotSupportedError(message: String?) {
        // TextUtils.isEmpty is true for null as well, so the !! below never sees null.
        if (!TextUtils.isEmpty(message) && view.isAttached) {
            view.showStatusMessage(message!!)
        }
    }

    override fun onCallQueued(call: Call) {
        if (view.isAttached) {
            view.resetCallControls()
        }
    }

    override fun onCallConnected(call: Call, agent: Agent) {
        // Escalations are requested whether or not the view is attached. The agent, duration,
        // voice agent and cobrowse updates below also run without the attached check.
        fetchEscalations(call)

        if (view.isAttached) {
            view.hideProgress()
            view.updateCallControls()
        }
        updateAgentDisplay(call)
        updateCallDuration()

        updateVoiceAgentState(call)
        updateCobrowseState(call)
    }

    override fun onCallSwitching(call: Call) {
        fetchEscalations(call)

        view.showTransferring()
        view.setRatingVisible(false)
    }

    override fun onAgentLeft(call: Call) {
        if (view.isAttached) {
            view.hideProgress()
            view.resetCallUi()
            view.updateCallControls()
        }
    }

    override fun onCallFinished(call: Call) {
        cancelPollTimer()

        if(view.isAttached){
            view.hideProgress()
            view.resetCallUi()
            view.updateCallControls()
        }

        updateVoiceAgentState(call)
        updateCobrowseState(call)
    }

    override fun onCallFailed(call: Call) {
        cancelPollTimer()

        if(view.isAttached){
            view.hideProgress()
            view.resetCallUi()
            view.updateCallControls()
        }
    }

    override fun onCallAssigned(call: Call) {
        updateAgentDisplay(call)
        cancelPollTimer()
    }

    override fun onCallTransferred(call: Call, agent: Agent) {
        // True only when no participant is an agent with a status other than "finished"; an empty
        // list gives true and a null list gives false. Example: one agent still "connected" gives
        // false and stops the poll timer.
        val hasCheckEscalations = call.participants?.all { !(it.isAgent && it.status != "finished") } ?: false
        if (hasCheckEscalations) {
            fetchEscalations(call)
        } else {
            cancelPollTimer()
        }

        updateCallDuration()
        updateAgentDisplay(call)

        if(view.isAttached){
            view.showConnectedUi()
            view.resetCallUi()
            view.updateCallControls()
        }

        updateVoiceAgentState(call)
        updateCobrowseState(call)
    }

    override fun onVirtualAgentChanged(voicemail: VirtualAgentConfig?, call: Call) {
        // Stored before use, because updateVoiceAgentState reads the field rather than the
        // parameter.
        voicemailState = voicemail
        updateVoiceAgentState(call)
    }

    override fun onCallEscalating(call: Call) {
        updateAgentDisplay(call)

        // Same participant test as onCallTransferred, but a false result leaves any running poll
        // timer alone.
        val hasCheckEscalations = call.participants?.all { !(it.isAgent && it.status != "finished") } ?: false
        if (hasCheckEscalations) {
            fetchEscalations(call)
        }
    }

    override fun onSpeakerChanged(connected: Boolean) {
        view.setConnected(connected)
    }

    override fun onVoicemailRecording(voicemail: Call) {
        view.updateCallControls()
        view.showVoicemailRecording()
        updateCallDuration()
    }

    override fun onVoicemailConnecting(voicemail: Call) {
        view.updateCallControls()
    }

    override fun onVoicemailRecorded(voicemail: Call) {
        view.finish()
    }

    override fun onMuteChanged(mute: Boolean) {
        view.setMuted(mute)
    }

    override fun onCobrowseStateChanged(state: Cobrowse.State) {
        when (state) {
            Cobrowse.State.ACTIVE -> {
                view.setCobrowseActive(true)
            }
            Cobrowse.State.INACTIVE -> {
                view.setCobrowseActive(false)
            }
            Cobrowse.State.PENDING -> {
                view.showCobrowsePending()
            }
        }
    }

    /**
     * Enqueues a GET to calls/{call_id}/escalations whose result goes to EscalationStatusHandler.
     * It then starts or stops the deflection poll depending on whether the call is rejoinable.
     */
    fun fetchEscalations(call: Call) {
        val callId = call.id
        val checkEscalations = EscalationStatusHandler(this, callId)
        val uri = HttpRequest.RequestBuilder(apiManager.baseUrl, "calls/{call_id}/escalations", HttpMethod.Get)
                .addPathParam("call_id", callId)
                .build()
        apiManager.apiRunner.enqueue(uri, Array<Escalation>::class.java, checkEscalations)

        if (call.isRejoinable) {
            // The interval is in seconds, and zero or below falls back to 120. Example: 30 gives a
            // first run after 30000 ms, then one every 1000 ms.
            val interval = if (call.announcementInterval > 0) call.announcementInterval else 120
            val index = call.menuId

            synchronized(this) {
                // An existing timer is kept rather than replaced, and no timer starts while rating
                // is enabled.
                if (pollTimer == null && inCallState?.isRatingEnabled != true) {
                    pollTimer = Timer()
                    pollTimer!!.schedule(CallDeflectionTask(this, callId, index), (interval * 1000).toLong(), 1000L)
                }
            }
        } else {
            // A non-rejoinable call stops any poll already running.
            cancelPollTimer()
        }
    }

    /**
     * Shows the stored smart action according to the lock and unlock UI state. It returns true
     * only from the final branch, where the action is shown directly. Replacing the unlock
     * confirmation with the action still returns false, as do no stored action and a detached
     * view.
     */
    fun showSmartAction(): Boolean {
        localRepository.ongoingSmartAction?.let { requestType ->
            if (view.isAttached) {
                // The unlock screen is already up: if the device is still locked it is rebuilt for
                // this request, otherwise it is left as it is.
                if (view.isShowingUnlockScreen) {
                    if (view.isScreenLocked) {
                        view.dismissLockScreen()
                        view.showUnlockScreen(requestType)
                        view.refreshSmartAction()
                        Logger.logDebug("Dismiss smart action and show unlock screen: %s", requestType.name)
                    } else {
                        Logger.logDebug("Already the smart action is showing")
                    }
                } else if (view.isConfirmingUnlock) {
                    // After the user confirmed unlocking, the action replaces the confirmation
                    // only once the screen is actually unlocked.
                    if (!view.isScreenLocked) {
                        view.hideUnlockConfirm()
                        // Cobrowse requests get their own action view; every other type uses the
                        // generic smart action view.
                        if (requestType == RequestType.COBROWSE) {
                            view.showCobrowseAction()
                        } else {
                            view.showSmartAction(requestType)
                        }
                        view.refreshSmartAction()
                        Logger.logDebug("Dismiss unlock screen confirm and show smart action: %s", requestType.name)
                    } else {
                        Logger.logDebug("Waiting for confirming of screen unlock")
                    }
                } else if (view.isScreenLocked) {
                    view.showUnlockScreen(requestType)
                    view.refreshSmartAction()
                    Logger.logDebug("Show unlock screen: %s", requestType.name)
                } else {
                    if (requestType == RequestType.COBROWSE) {
                        view.showCobrowseAction()
                    } else {
                        view.showSmartAction(requestType)
                    }
                    view.refreshSmartAction()
                    Logger.logDebug("Show smart action: %s", requestType.name)
                    return true
                }
            }
        }

        return false
    }

    override fun onSmartActionReceived(smartActionType: RequestType): Boolean {
        // The received type is not used here; the action comes from localRepository. When it is
        // shown, refreshSmartAction runs again after the call inside showSmartAction.
        val isShowingAction = showSmartAction()
        if (isShowingAction && view.isAttached) {
            view.refreshSmartAction()
        }
        return isShowingAction
    }

    fun cancelEscalation() {
        // Reports "canceled" with no action type, then clears the stored action so that
        // showSmartAction finds nothing.
        SmartActionHelper.sendInSessionSmartActionStatus(apiManager, localRepository, null, "canceled")
        localRepository.clearOngoingSmartAction()
    }

    fun finishCobrowse(finished: Boolean) {
        val status = if (finished) "finished" else "canceled"
        SmartActionHelper.sendInSessionSmartActionStatus(apiManager, localRepository, "cobrowse", status)
        localRepository.clearOngoingSmartAction()
    }

    /**
     * Chooses one post-call screen: first the rating flows, when rating should show and no
     * deflection was chosen, then the chosen deflection type. The view is finished only when no
     * branch returned. Example: a voicemail deflection with a target shows the voicemail screen
     * with waitTime and clears deflectionType.
     */
    fun routeAfterCall() {
        if (!view.isAttached) {
            return
        }

        // If rating should show but there is no survey and no possible rating, control reaches
        // finish unless an interaction is still active.
        if (localRepository.rateRepository.shouldShowRating() && deflectionType == null) {
            val rating = localRepository.rateRepository.rating
            if (rating?.surveyEnabled == true) {
                // The pending flag is cleared, so the survey is not shown again; the stored call
                // stays for the survey, which stays marked unanswered until it is submitted.
                localRepository.rateRepository.setRatePossible(false)
                localRepository.rateRepository.markSurveyUnanswered()
                view.showFeedbackThanks()
                return
            } else if (localRepository.rateRepository.isRatePossible) {
                view.showRatingRequest()
                return
            } else if (view.isInteractionActive) {
                return
            }
        } else if (deflectionType == ContactMethod.SCHEDULED_CALL) {
            view.showScheduledCall()
            deflectionType = null
            return
        } else if (deflectionType == ContactMethod.VOICEMAIL) {
            val deflectionWaitTime = waitTime
            // Without a target the method returns early and leaves deflectionType set and the view
            // open.
            val deflectionDestination = deflectionTarget ?: return
            view.showVoicemail(deflectionWaitTime, deflectionDestination)
            deflectionType = null
            return
        } else if (deflectionType == ContactMethod.PHONE) {
            val phoneNumber = deflectionTarget ?: return
            view.showPhoneCall(phoneNumber)
            return
        } else if (deflectionType == ContactMethod.EMAIL) {
            // Email needs the company support email and the menu path, which
            // checkDeflectionTargets fetches unless the company is cached.
            checkDeflectionTargets()
            deflectionType = null
            return
        } else if (view.isInteractionActive) {
            return
        }

        view.finish()
    }

    override fun onCallStartFailed(failureReason: String?, statusCode: Int, errorMessage: String?) {
        if (!view.isAttached) {
            return
        }
        Logger.logWarning("Call failure. Reason: %s", failureReason)

        // A 409 conflict with a non-empty message shows that message. Any other failure shows the
        // generic error and records the reason, if there is one, as the source on the recorder
        // control.
        if (statusCode == HttpURLConnection.HTTP_CONFLICT && !errorMessage.isNullOrEmpty()) {
            view.showConflictError(errorMessage)
        } else {
            view.showCallError()
            if (!TextUtils.isEmpty(failureReason)) {
                callServiceInteractor.setSource(failureReason)
            }
        }
    }

    override fun onCallError(message: String) {
        // When the view is detached nothing happens here, including the timer cancel.
        if(view.isAttached){
            view.showStatusMessage(message)
            view.resetCallControls()

            cancelPollTimer()
            view.finish()
        }
    }

    override fun onCallRecovered(call: Call) {
        if(view.isAttached) {
            view.resetCallControls()
        }
    }

    /**
     * Records the deflection for routeAfterCall. The four handled types set the source "deflection
     * to " plus the type name, for example "deflection to PHONE"; any other type changes only
     * waitTime. Email and scheduled call keep any earlier deflectionTarget.
     */
    fun startDeflection(waitTime: Int, type: ContactMethod, target: String?) {
        Logger.logInfo("Long wait deflection is selected: %s", type.name)
        this.waitTime = waitTime

        var setSource = true

        when (type) {
            ContactMethod.VOICEMAIL -> {
                deflectionType = ContactMethod.VOICEMAIL
                deflectionTarget = target
            }
            ContactMethod.EMAIL -> {
                deflectionType = ContactMethod.EMAIL
            }
            ContactMethod.PHONE -> {
                deflectionType = ContactMethod.PHONE
                deflectionTarget = target
            }
            ContactMethod.SCHEDULED_CALL -> {
                deflectionType = ContactMethod.SCHEDULED_CALL
            }
            else -> {
                setSource = false
            }
        }

        if (setSource) {
            val source = String.format("deflection to %s", type.name)
            callServiceInteractor.setSource(source)
        }
    }

    /**
     * Without cached company data, the company and the menu breadcrumb are fetched as two
     * background use cases. Both callbacks feed the same DualResult, whose listener passes the
     * company payload and the breadcrumb to onEmailDeflectionResult.
     */
    fun checkDeflectionTargets() {
        if (useCachedCompany) {
            view.showCompanyDetails()
        } else {
            val companyParams = StateChangeHandler.StateChange(false)
            // The menu path request uses the deflection wait time and the context token.
            val menuParams = MenuUseCase2.MenuParams(waitTime, ujetContext.token)
            val fetchResult = DualResult<StateChangeHandler.ResultPayload, MenuUseCase2.BreadcrumbResult>(useCaseHandler)

            useCaseHandler.executeWithCallback(getCompany, companyParams, TaskExecutor.BackgroundCallbackWrapper<StateChangeHandler.ResultPayload>(
                    @Suppress("UNCHECKED_CAST") (UseCaseResultCallback(fetchResult,
                            DualResult.DualResultListener<StateChangeHandler.ResultPayload, MenuUseCase2.BreadcrumbResult> { navigation, _, path, _ -> onEmailDeflectionResult(navigation, path) })
                            as UseCase.ResultCallback<StateChangeHandler.ResultPayload>),
                    useCaseHandler))
            useCaseHandler.executeWithCallback(getMenuPath, menuParams, TaskExecutor.BackgroundCallbackWrapper<MenuUseCase2.BreadcrumbResult>(
                    @Suppress("UNCHECKED_CAST") (ResultCallback2(fetchResult,
                            DualResult.DualResultListener<StateChangeHandler.ResultPayload, MenuUseCase2.BreadcrumbResult> { navigation, _, path, _ -> onEmailDeflectionResult(navigation, path) })
                            as UseCase.ResultCallback<MenuUseCase2.BreadcrumbResult>),
                    useCaseHandler))
        }
    }

    fun start() {
        Logger.logDebug("Start call presenter")
        // The selected menu name is fetched only before an agent is assigned and before rating,
        // and only until it has been loaded. Otherwise the agents already known in inCallState
        // are shown with no call.
        if (inCallState?.hasAgents() != true && inCallState?.isRated != true) {
            if (!isMenuLoaded) {
                useCaseHandler.executeOnMain(getSelectedMenu, MenuRequest.StringRequest(ujetContext.token), SelectedMenuNameCallback(this))
            }
        } else {
            updateAgentDisplay(null)
        }
        // Whether email deflection can use the company's enhanced email (useCachedCompany).
        useCaseHandler.executeOnMain(getCompany, StateChangeHandler.StateChange(false, true), EmailEnchantmentCallback(this))
    }

    private fun onEmailDeflectionResult(companyResult: StateChangeHandler.ResultPayload, breadcrumbResult: MenuUseCase2.BreadcrumbResult) {
        // The source is recorded even when the view is detached; only the screen update depends on
        // attachment.
        callServiceInteractor.setSource("deflection to email")
        val companyResponse = companyResult.result

        val path = breadcrumbResult.breadcrumb
        if (view.isAttached) {
            val deflectionEmail = companyResponse.supportEmail
            view.showEmailDeflection(deflectionEmail, path)
        }
    }

    fun updateCobrowseState(call: Call) {
        // Enabled only when cobrowse is globally enabled, the call has the feature and its status
        // is Connected; any other status disables the control.
        view.setCobrowseEnabled(Cobrowse.isEnabled
                && call.hasCobrowseFeature()
                && call.callStatus == CallStatus.Connected)
    }

    fun updateVoiceAgentState(call: Call) {
        // Requires a config that allows skipping, and either a virtual-agent-connected call or a
        // rated state; no config gives false. Rating stays visible unless the state is rated, and
        // that includes the case where no state is registered.
        val hasVoiceAgent = voicemailState?.let {
            it.allowSkipVirtualAgent &&
                    (CallStatus.VaConnected == call.callStatus ||
                            inCallState?.isRated == true)
        } ?: false
        view.setVirtualAgentActive(hasVoiceAgent)
        view.setRatingVisible(inCallState?.isRated != true)
    }

    fun registerInCallState(inCallState: ChatAgentState) {
        Logger.logInfo("CallListener registered")
        // Stored before the attached check, so later null-safe reads see it even when no view is
        // attached.
        this.inCallState = inCallState

        if (view.isAttached) {
            // inCallState must be a DelegatingAgentState. Any other subtype throws
            // ClassCastException when the view is attached. After the cast, the next line can read
            // delegate directly.
            view.setConnected((inCallState as ChatAgentState.DelegatingAgentState).delegate.connected)
            view.setMuted(inCallState.delegate.muted)
            view.refreshParticipants()
        }
    }
}
