/*
 * Runnable fired when an incoming call times out: it cancels notification 100013, stops the
 * owner's handler, and marks the call failed as rejected by the end user unless the call service
 * is already running.
 */
package co.lorbemex.android;

import co.lorbemex.android.service.UjetCallService;

public final class IncomingCallTimeoutTask implements Runnable {

    public final IncomingCallNotification owner;
    public final int callId;

    public IncomingCallTimeoutTask(IncomingCallNotification owner, int callId) {
        this.owner = owner;
        this.callId = callId;
    }

    @Override
    public final void run() {
        owner.cancelNotification(100013);
        // Clears every pending post on the handler before the reference is dropped, so no queued
        // callback fires later.
        owner.handler.removeCallbacksAndMessages(null);
        owner.handler = null;

        if (!ServiceChecker.isServiceRunning(owner.context2, UjetCallService.class)) {
            CallStatusRequest update = new CallStatusRequest(CallStatus.Failed, CallEndReason.EndUserRejected,
                    "The incoming scheduled call is canceled by end user");
            owner.callback.updateCall(callId, update, new CallUpdateCallback(owner, callId));
            Logger3.logInfo("Canceled the incoming call %d by timeout", callId);
        }
    }
}
