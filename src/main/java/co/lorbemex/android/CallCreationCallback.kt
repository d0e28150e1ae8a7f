package co.lorbemex.android

/**
 * menuId and voicemail are the values this call was requested with. They are compared against the
 * owner's current selection when the call is created.
 */
internal class CallCreationCallback(private val owner: CallManager2, private var menuId: Int, private var voicemail: String?) : CallService.CallCreateCallback {
    override fun onSuccess(call: Call2) {
        // Check if the currently selected channel menu and voicemail msg is matched
        // with the attempting call
        if (owner.matchesCall(menuId, voicemail)) {
            // If it is matched, reset the menu id and voicemail msg and proceed the call
            owner.menuId = 0
            // The selection is cleared so a second success with the same menu and voicemail no
            // longer matches.
            owner.voicemail = null

            CallManager2.updateCall(owner, call)

            // The owner was already stopped, so finish the created call right away
            if (owner.paused) {
                // The call is recorded first, then ended with null arguments.
                Logger3.logWarning("Finish the call %d after service destroyed", call.id)

                owner.endCall(null, null)
            }
        } else {
            // Seems like more than one call is tried to create.
            Logger3.logWarning("Creating an another call with menu %d, voicemail: %s", owner.menuId, owner.voicemail)

            // Determine the reason based on schedule info
            if (call.callStatus?.isPending == true) {
                // Finish this call instead
                var reason = CallEndReason.EndUserAbandoned
                // A scheduled pending call is failed as canceled. Any other pending call is failed
                // as abandoned.
                if (call.callStatus?.isScheduled == true) {
                    reason = CallEndReason.EndUserCanceled
                }

                val cancelReq = CallStatusRequest(CallStatus.Failed,
                        reason, "behind call")
                // Just update call, fail without sending delay/schedule info
                owner.apiManager.updateCall(call.id, cancelReq, null)
            } else {
                // A call that is no longer pending is set to Finished, and the result is ignored.
                owner.apiManager.updateCallStatus(call.id, CallStatus.Finished,
                        null, null, NoOpTaskCallback())
            }
        }
    }

    override fun onError(code: Int, message: String?) {
        // Clears the pending selection before reporting the failure.
        owner.menuId = 0
        owner.voicemail = null

        owner.listener?.onCallFailed("Failed to create a call", code, message)
    }

    override fun onCancelled() {
        owner.menuId = 0
        owner.voicemail = null

        owner.listener?.onCallPrepared()
    }

    /**
     * Unlike onError and onCancelled, this leaves the owner's menu and voicemail untouched.
     */
    override fun onFinished() {
        owner.listener?.onCallCleared()
    }
}
