/*
 * Keeps one current call in step with the server: it creates calls for a menu, adopts or switches
 * to calls by id, refreshes them on demand or by polling, and ends them by sending a status
 * update. Fetched calls enter through updateCall or applyRefreshedCall, which notify the listener
 * and pass a finished call to onCallFinished, where polling stops and the current call is cleared.
 * Besides the current call, pendingCallId, menuId and voicemail are shared state: they record a
 * call being switched to or created next, and they decide whether the listener hears onCallEnded.
 * Creating or switching while a call is active goes through finishOngoingCall, whose callback runs
 * once the server replies, after the old call was already cleared.
 */
package co.lorbemex.android

import android.text.TextUtils
import co.lorbemex.android.common.TaskCallback
import java.util.Locale

/**
 * Manages the ongoing call.
 */
class CallManager2(val apiManager: UjetApi, val callFactory: CallManager) {

    /**
     * While true, the current call is refreshed every 5 or 30 seconds (see schedulePoll).
     */
    var polling = false
        set(value) {
            field = value
            // Only a change to true starts a loop; a change to false is seen by refreshPolling and
            // its callbacks, which stop at their next check.
            if (value) {
                schedulePoll()
            }
        }
    /**
     * Set by updateCall, applyRefreshedCall or the companion updateCall, and cleared by
     * onCallFinished.
     */
    var call: Call2? = null
    var listener: CallListener? = null

    /**
     * Counts end requests resent by finishOngoingCall's handler; reset to 0 before each finish.
     */
    var retryCount = 0
    /**
     * Id of a call validateCall is fetching, or 0; while it is non-zero, onCallFinished does not
     * send onCallEnded.
     */
    var pendingCallId: Int = 0
    /**
     * Menu of the last accepted create request, never 0 once set; matchesCall reads it to drop
     * repeats, and onCallFinished to hold back onCallEnded while a new call follows.
     */
    var menuId: Int = 0
    var voicemail: String? = null
    var stateFlag = false

    /**
     * Set once the owning service is destroyed: a call created after that is ended at once.
     */
    var isReleased = false
    var isRunning = true

    val paused: Boolean
        get() = isReleased || !isRunning

    /**
     * Checks if the given menu and voicemail match the call request.
     *
     * @param menuId a menu id of the call
     * @param voicemail a voicemail message of the call
     * @return true the call matches, otherwise false
     */
    fun matchesCall(menuId: Int, voicemail: String?): Boolean =
        this.menuId == menuId && TextUtils.isEmpty(this.voicemail) == TextUtils.isEmpty(voicemail)

    /**
     * A zero menu id fails at once through the listener, a request matching the stored menu is
     * ignored, and an active call is finished first so the new one is created only after the old
     * one is cleared.
     */
    fun createCall(menuId: Int, voicemail: String?, recordingPermission: String) {
        if (menuId == 0) {
            listener?.onCallFailed("No menu id to create a call", 0, null)
            return
        }

        // Voicemails are compared only by emptiness, so a request for menu 4 with voicemail "a"
        // followed by menu 4 with "b" drops the second.
        if (matchesCall(menuId, voicemail)) {
            Logger.logVerbose("Already creating a call with menu: %d, voicemail: %s", menuId, voicemail)
            return
        }

        if (TextUtils.isEmpty(voicemail)) {
            Logger.logInfo("Create a call with menu id: %d", menuId)
        } else {
            Logger.logInfo("Create a voicemail with menu id: %d, voicemail: %s",
                    menuId, voicemail)
        }

        // Stored before creation starts, so a repeat request made while this one is in flight is
        // caught by matchesCall.
        this.menuId = menuId
        this.voicemail = voicemail

        // startCreateCall checks matchesCall again, so if a later createCall replaced menuId or
        // voicemail while the old call was being finished, this deferred creation is dropped.
        val createCall = Runnable { startCreateCall(menuId, voicemail, recordingPermission) }

        if (call == null) {
            createCall.run()
        } else {
            finishOngoingCall(null, null, createCall)
        }
    }

    private fun startCreateCall(menuId: Int, voicemail: String?, recordingPermission: String) {
        if (!matchesCall(menuId, voicemail)) {
            return
        }

        val callBack = CallCreationCallback(this, menuId, voicemail)
        val request = CallStartRequest(callFactory, voicemail, menuId,
                recordingPermission, callBack)
        callFactory.fetchVoipProviders(request)
    }

    fun endCall(reason: CallEndReason?, message: String?) {
        if (call == null) {
            return
        }
        finishOngoingCall(reason, message, null)
    }

    /**
     * With no current call the given call is fetched and adopted, for the current id it is only
     * refreshed, and for another id the new call is fetched and switched to unless it is a
     * voicemail or already finished. pendingCallId holds the requested id until the new call is
     * applied, skipped or fails to load.
     */
    fun validateCall(callId: Int) {
        val call = call
        val id = call?.id ?: 0
        Logger.logDebug("Validating the call %d, current: %d, concerned: %d",
                callId, id, pendingCallId)

        if (call == null) {
            pendingCallId = callId
            apiManager.getCall(callId, TaskCallbackAdapter(object : TaskCallback<Call2> {
                override fun onTaskSuccess(newCall: Call2) {
                    updateCall(newCall)
                }

                override fun onTaskFailure() {
                    pendingCallId = 0

                    listener?.onCallFailed(
                            String.format(Locale.US, "Call %d doesn't exists", callId), 0, null)
                }
            }))
        } else if (call.id == callId) {
            refreshCurrentCall()
        } else {
            // Switch to the new call, finishing the current one unless it is a voicemail.
            pendingCallId = callId
            apiManager.getCall(callId, TaskCallbackAdapter(object : TaskCallback<Call2> {
                override fun onTaskSuccess(newCall: Call2) {
                    val fromVoicemail = { newCall.isVoicemail }

                    // A voicemail or finished call never replaces the current one: with current
                    // call 10, a finished call 11 leaves 10 in place.
                    if (fromVoicemail() || newCall.isFinished) {
                        pendingCallId = 0

                        val status = newCall.callStatus
                        Logger.logInfo("Skip the call %d because %s", newCall.id, status?.name)
                        return
                    }

                    // Read when invoked, so it sees the current call as it is after the fetch, not
                    // as it was when validateCall ran.
                    val voicemail = { this@CallManager2.call?.isVoicemail == true }

                    // A non-voicemail current call is ended first and the new call applied in the
                    // callback; a current voicemail call is not ended and is simply replaced.
                    if (!voicemail()) {
                        finishOngoingCall(null, null, Runnable { updateCall(newCall) })
                    } else {
                        updateCall(newCall)
                    }
                }

                override fun onTaskFailure() {
                    pendingCallId = 0

                    // If the current call was cleared while the fetch ran, the listener is told
                    // the call ended, since no call is left.
                    if (this@CallManager2.call == null) {
                        listener?.onCallEnded(null, null, null)
                    }
                    Logger.logWarning("Ignore the new call %d because not exists", callId)
                }
            }))
        }
    }

    private fun updateCall(newCall: Call2) {
        // Ignore a call older than the current one.
        if (newCall.id < (call?.id ?: 0)) {
            return
        }
        call = newCall

        // Clear the pending call
        if (newCall.id == pendingCallId) {
            pendingCallId = 0
        }
        listener?.onCallUpdated(newCall)

        // Settings are fetched for the call's menuId and handed to VirtualAgentSettingsCallback
        // together with this manager.
        apiManager.getVirtualAgentSettings(newCall.menuId, newCall.language,
                "voice_call",
                VirtualAgentSettingsCallback(newCall.menuId, newCall.language.orEmpty(), this))

        // The call is applied and reported before onCallFinished clears it, so the listener sees
        // its final state.
        if (newCall.isFinished) {
            onCallFinished(newCall, CallEndReason.fromValue(newCall.failReason), null)
        }
    }

    /**
     * Does nothing without a current call; a failed fetch is reported through onCallFailed.
     */
    fun refreshCurrentCall() {
        call?.id?.let {
            apiManager.getCall(it, TaskCallbackAdapter(object : TaskCallback<Call2> {
                override fun onTaskSuccess(data: Call2) {
                    applyRefreshedCall(data)
                }

                override fun onTaskFailure() {
                    listener?.onCallFailed("Failed to get the ongoing call", 0, null)
                }
            }))
        }
    }

    /**
     * Applies a refresh only if it is for the call that is still current; a refresh for another
     * id, or one arriving after the call was cleared, is ignored. Virtual agent settings are
     * fetched again only when selectedMenuId changed.
     */
    private fun applyRefreshedCall(newCall: Call2) {
        // Only apply a refresh of the current call
        val current = call
        if (current != null && current.id == newCall.id) {
            if (current == null || current.selectedMenuId != newCall.selectedMenuId) {
                apiManager.getVirtualAgentSettings(
                        newCall.selectedMenuId, newCall.language,
                        "voice_call", VirtualAgentSettingsCallback(newCall.selectedMenuId,
                        newCall.language.orEmpty(), this))
            }
            this.call = newCall

            listener?.onCallUpdated(newCall)

            if (newCall.isFinished) {
                onCallFinished(newCall, CallEndReason.fromValue(newCall.failReason),
                        null)
            }
        }
    }

    /**
     * A status code below 6 waits 5000 ms and 6 or above waits 30000 ms; with no call or no status
     * the -1 default gives 5000 ms. Each successful poll schedules the next, until polling is
     * switched off, the call is cleared or a fetch fails.
     */
    fun schedulePoll() {
        if (!polling) {
            return
        }
        val statusCode = call?.callStatus?.code ?: -1
        val pollingDelay = if (statusCode < 6)
            5000L
        else
            30000L
        MainThread.postDelayed({ refreshPolling() }, pollingDelay)
    }

    /**
     * polling is checked here and again in both callbacks because it may be switched off while a
     * delay or a fetch is pending.
     */
    private fun refreshPolling() {
        if (!polling) {
            return
        }
        val call = call
        // Without a current call nothing is fetched or scheduled, which ends the loop.
        if (call != null) {
            apiManager.getCall(call.id, TaskCallbackAdapter(object : TaskCallback<Call2> {
                override fun onTaskSuccess(data: Call2) {
                    if (!polling) {
                        return
                    }
                    applyRefreshedCall(data)

                    schedulePoll()
                }

                override fun onTaskFailure() {
                    if (!polling) {
                        return
                    }
                    // A failure is reported, but no next poll is scheduled.
                    listener?.onCallFailed("Failed to get the ongoing call", 0, null)
                }
            }))
        }
    }

    /**
     * Called after the call has finished. Stops polling and clears the current call.
     */
    fun onCallFinished(finishedCall: Call2, reason: CallEndReason?, message: String?) {
        if (pendingCallId > 0) {
            Logger.logInfo("Call %d finished, next call %d",
                    finishedCall.id, pendingCallId)
        } else if (menuId > 0) {
            Logger.logInfo("Call %d finished, creating next call with menu %d, voicemail %s",
                    finishedCall.id, menuId, voicemail)
        } else {
            Logger.logInfo("Call %d finished as %s", finishedCall.id,
                    finishedCall.callStatus?.value, finishedCall.failReason)
        }

        // Any pending poll stops at its next check.
        polling = false

        // onCallEnded is sent only when neither a switch (pendingCallId) nor a new creation
        // (menuId) follows; it gets the call field, which is read before it is cleared below.
        if (!(pendingCallId != 0) && !(menuId != 0)) {
            listener?.onCallEnded(call, reason, message)
        }
        call = null
    }

    /**
     * Finishes the ongoing call.
     *
     * @param reason as to why the call was ended
     */
    fun finishOngoingCall(
            reason: CallEndReason?,
            message: String?,
            callback: Runnable?
    ) {
        val ongoingCall = call
        // A missing or already finished call needs no request, so the follow-up runs at once.
        if (ongoingCall == null || ongoingCall.isFinished) {
            callback?.run()
            return
        }

        val callId = call?.id
        Logger.logInfo("Finish the ongoing call %d", callId)

        // Handles each reply to the end request; it is reused for resends, so retryCount spans all
        // of them.
        val resultHandler = object : ResultHandler<Call2> {
            override fun onResponse(request: Request, response: HttpResponse2<Call2>) {
                val remoteCall = response.body
                if (remoteCall != null) {
                    listener?.onCallUpdated(remoteCall)
                    // A reply still showing an active status is sent again through refreshUntilEnd
                    // with the status the server reported. retryCount starts at 0 and is tested
                    // before it is incremented, so replies 1 to 3 trigger a resend and the fourth
                    // runs the callback.
                    if (remoteCall.callStatus != null &&
                            remoteCall.callStatus != CallStatus.Finished &&
                            remoteCall.callStatus != CallStatus.Failed) {
                        // Retry at most 3 times
                        if (retryCount++ < 3) {
                            val status = remoteCall.callStatus ?: return
                            refreshUntilEnd(reason,
                                    message, remoteCall.id, status, this)
                        } else {
                            callback?.run()
                        }
                    } else {
                        callback?.run()
                    }
                } else {
                    Logger.logWarning(
                            "Failed to cancel the call %d by %s",
                            callId, response.errorBody
                    )
                    callback?.run()
                }
                // Runs after every reply, ended or not, but not after a transport failure.
                UserDataCleaner.invokeCallback()
            }

            override fun onFailure(request: Request, t: Throwable) {
                Logger.logWarning(t, "Failed to cancel the call %d", callId)
                callback?.run()
            }
        }

        val currentControlId = call?.id ?: 0
        // Without a status no request is sent, and neither onCallFinished nor the callback runs.
        val status = call?.callStatus ?: return

        retryCount = 0
        // The end request goes out first, then onCallFinished clears the call without waiting for
        // the reply, so when the callback runs call is null and a queued create or switch starts
        // with no current call.
        refreshUntilEnd(reason, message, currentControlId, status, resultHandler)
        onCallFinished(call ?: return, reason, message)
    }

    /**
     * Chooses the update that ends a call from its status. A Queued or Assigned call is sent as
     * Failed with EndUserAbandoned and the message, and a Connected or VaConnected one as
     * Finished. Any other status uses the given reason if present, else EndUserCanceled when
     * scheduled, else Finished.
     */
    private fun refreshUntilEnd(
            reason: CallEndReason?,
            message: String?,
            id: Int,
            status: CallStatus,
            handler: ResultHandler<Call2>
    ) {
        when {
            status == CallStatus.Queued || status == CallStatus.Assigned -> {
                apiManager.updateCall(id,
                        CallStatusRequest(CallStatus.Failed,
                                CallEndReason.EndUserAbandoned,
                                message),
                        handler
                )
            }
            status == CallStatus.Connected || status == CallStatus.VaConnected -> {
                apiManager.updateCall(id,
                        CallStatusRequest(CallStatus.Finished, null, null),
                        handler)
            }
            else -> {
                if (reason != null) {
                    apiManager.updateCall(id, CallStatusRequest(CallStatus.Failed, reason,
                            message), handler)
                } else if (status.isScheduled) {
                    apiManager.updateCall(id,
                            CallStatusRequest(CallStatus.Failed, CallEndReason.EndUserCanceled,
                                    null), handler)
                } else {
                    apiManager.updateCall(id,
                            CallStatusRequest(CallStatus.Finished, null, null), handler)
                }
            }
        }
    }

    /**
     * onCallUpdated follows every applied fetch or refresh, and every onCallFailed sent here
     * carries 0 as errorCode.
     */
    interface CallListener {
        /**
         * No VoIP provider the SDK supports was found for the call.
         */
        fun onCallPrepared()

        fun onCallCreated(call: Call2)

        fun onCallCleared()

        fun onCallUpdated(call: Call2)

        fun onCallStatusChanged(config: VirtualAgentConfig?, call: Call2)

        fun onCallEnded(call: Call2?, reason: CallEndReason?, message: String?)

        fun onCallFailed(message: String?, errorCode: Int, details: String?)
    }

    companion object {
        /**
         * Makes a newly created call the current one and tells the listener it was created.
         */
        @JvmStatic
        fun updateCall(owner: CallManager2, call: Call2) {
            // Unlike the instance updateCall, this skips the older-id check, leaves pendingCallId
            // alone and fetches no settings.
            owner.call = call
            owner.listener?.onCallCreated(call)
        }
    }
}
