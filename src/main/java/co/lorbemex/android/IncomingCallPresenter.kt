/*
 * Drives the incoming call screen for one call id. onIncomingCallStart applies a preset accept or
 * decline action at once. Otherwise it shows a matching locally cached call, fetches the current
 * one from the API and schedules a 60-second timeout on the main looper. Decline and timeout both
 * send a Failed status with an end-user-rejected reason. The reply clears the stored call and then
 * either routes to the call's selected menu or hides the view. The canceled flag, set by accept
 * and decline, keeps a pending timeout from acting.
 */
package co.lorbemex.android

import android.os.Handler
import android.os.Looper
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.util.Preconditions
import co.lorbemex.android.data.LocalRepository

class IncomingCallPresenter(
    owner: ContextStore?,
    localRepository: LocalRepository?,
    callApi: UjetApi?,
    view: IncomingCallView?,
    callRouter: TaskExecutor?,
    routeTarget: RequestUseCase?,
    val callId: Int,
    var callStatus: CallAction?
) {

    /**
     * Each dependency is null-checked once here, so the rest of the class works with non-null
     * properties.
     */
    val owner: ContextStore = Preconditions.checkNotNull(owner)
    val localRepository: LocalRepository = Preconditions.checkNotNull(localRepository)
    val callApi: UjetApi = Preconditions.checkNotNull(callApi)
    val view: IncomingCallView = Preconditions.checkNotNull(view)
    val callRouter: TaskExecutor = Preconditions.checkNotNull(callRouter)
    val routeTarget: RequestUseCase = Preconditions.checkNotNull(routeTarget)

    /**
     * showCall sets this after its first display, so showRinging runs only once for each
     * presenter.
     */
    var callAccepted = false
    var timeoutHandler // this handler will be used to check call time out
            : Handler? = null
    var timeoutScheduled = false
    /**
     * Set by accept and by decline; onTimeout reads it so a late timeout does nothing.
     */
    var canceled = false
    var timedOut = false

    fun onIncomingCallStart() {
        // A preset action is handled at once, without loading the call or scheduling a timeout.
        if (callStatus === CallAction.CallAccepted) {
            onCallAccepted()
        } else if (callStatus === CallAction.CallDeclined) {
            onCallDeclined()
        } else {
            // A zero id means no call was given, so the view is hidden and nothing is fetched.
            if (callId == 0) {
                // something went wrong
                hideCallView()
                Logger.logWarning("Incoming call id is not set")
                return
            }
            // Try loading call from local
            val localCall = localRepository.call
            // A cached call is shown only when its id matches, which fills the screen before the
            // network reply; the remote fetch still runs either way.
            if (localCall != null && localCall.id == callId) {
                showCall(localCall)
            }
            // Try loading call from remote
            val getCallTaskCallback: CallTaskCallback = CallTaskCallback(this)
            callApi.getCall(callId, TaskCallbackAdapter(getCallTaskCallback))
            scheduleTimeout()
        }
    }

    fun onCallDeclined() {
        canceled = true
        // Removing pending callbacks, together with the canceled flag, keeps the timeout from
        // sending a second cancel.
        timeoutHandler?.removeCallbacksAndMessages(null)
        if (view.isAttached) {
            view.setMuted(false)
        }
        cancelCall()
    }

    fun scheduleTimeout() {
        // Repeated starts post only one timeout.
        if (timeoutScheduled) {
            return
        }
        timeoutScheduled = true
        timeoutHandler = Handler(Looper.getMainLooper())
        // onTimeout runs on the main thread 60,000 ms later unless the callbacks are removed
        // first.
        timeoutHandler!!.postDelayed({ onTimeout() }, 60000)
    }

    fun onTimeout() {
        // Accept or decline already happened, so the timeout leaves the call alone.
        if (canceled) {
            return
        }
        cancelCall()
        hideCallView()
        timedOut = true
        Logger.logInfo("Canceled the scheduled call %d by timeout", callId)
    }

    fun onCallAccepted() {
        canceled = true
        // Stops the pending timeout before updating the view.
        timeoutHandler?.removeCallbacksAndMessages(null)
        if (view.isAttached) {
            view.showControls()
            view.setTimerSeconds(callId)
        }
    }

    fun cancelCall() {
        // Decline and timeout share this request: status Failed, reason EndUserRejected.
        val request = CallStatusRequest(
            CallStatus.Failed,
            CallEndReason.EndUserRejected,
            "The incoming scheduled call is canceled by end user"
        )
        callApi.updateCall(
            callId,
            request,
            object : ResultHandler<Call2> {
                override fun onResponse(request: Request, response: HttpResponse2<Call2>) {
                    // Stored call state is cleared on every HTTP reply, so a later start will not
                    // show this call from the cache.
                    clearCallState(this@IncomingCallPresenter)
                    if (response.statusCode == 200) {
                        Logger.logInfo("Succeeded to cancel the scheduled call: %d", callId)
                        val call = response.body
                        if (call == null) {
                            hideCallView()
                            return
                        }
                        // route the call when its type code is 2
                        if (call.typeCode == 2) {
                            // Routing needs type code 2 and a positive selected menu id. For
                            // example, type 2 with menu 7 runs the route use case with 7 and the
                            // owner's token, and CallTaskListener takes over. Type 2 with menu 0
                            // falls through to hiding the view.
                            val code = call.selectedMenuId
                            if (code > 0) {
                                callRouter.executeOnMain(
                                    routeTarget,
                                    RequestUseCase.RequestValues(code, owner.token),
                                    CallTaskListener(this@IncomingCallPresenter)
                                )
                                return
                            }
                        }
                        // hide call screen
                        hideCallView()
                    } else {
                        hideCallView()
                        Logger.logInfo(
                            "Failed to cancel the scheduled call: %d with http code: %d",
                            callId,
                            response.statusCode
                        )
                    }
                }

                override fun onFailure(request: Request, t: Throwable) {
                    // A network failure clears the stored call state as well.
                    clearCallState(this@IncomingCallPresenter)
                    if (view.isAttached) {
                        view.hideControls()
                        view.onCallAccepted()
                    }
                    Logger.logDebug(
                        t, "Failed to cancel the scheduled call: %d with http code: %d", callId
                    )
                }
            })
    }

    fun showCall(call: Call) {
        val state = call.callStatus
        // A terminal state means the call is already over: the cached call is dropped, the
        // canceled marker is stored and the view is hidden.
        if (state?.isTerminal() == true) {
            // Call is already finished
            localRepository.call = null
            localRepository.setKVS(IncomingCallEvent.IncomingCallCanceled, "yes")
            hideCallView()
            Logger.logInfo("Call was already finished")
            return
        }

        // Everything below only updates the view, so a detached view ends the work here.
        if (!view.isAttached) {
            return
        }

        // Mute by default
        view.setMuted(true)

        // Show agent's name if agent is connected
        val agent: Agent? = call.agent
        if (agent != null) {
            // A missing display name is shown as empty text.
            view.showCallerName(agent.displayName ?: "")
        } else {
            view.showConnecting()
        }
        if (!callAccepted) {
            view.showRinging()
        }
        callAccepted = true
    }

    fun hideCallView() {
        if (view.isAttached) {
            view.onCallAccepted()
        }
    }

    companion object {
        /**
         * Called from the cancel callbacks; it removes the cached call and stores yes under
         * IncomingCallCanceled in the key-value store.
         */
        @JvmStatic
        fun clearCallState(presenter: IncomingCallPresenter) {
            presenter.localRepository.call = null
            presenter.localRepository.setKVS(IncomingCallEvent.IncomingCallCanceled, "yes")
        }
    }
}
