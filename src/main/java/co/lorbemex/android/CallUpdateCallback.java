/*
 * Only logs, and never retries or changes state.
 */
package co.lorbemex.android;

/**
 * Logs the outcome of the update that cancels an unanswered incoming call.
 */
public final class CallUpdateCallback implements ResponseCallback<Call2> {

    public final IncomingCallNotification owner;
    public final int callId;

    public CallUpdateCallback(IncomingCallNotification owner, int callId) {
        this.owner = owner;
        this.callId = callId;
    }

    @Override
    public final void onResponse(HttpRequest request, HttpResponse2<Call2> response) {
        // The status code is logged as it stands, so an error status also ends up here, since this
        // branch does not check it.
        Logger3.logInfo("Cancel of the incoming call %d answered %d", callId, response.getStatusCode());
    }

    @Override
    public final void onFailure(HttpRequest request, Throwable throwable) {
        // Only the call id is logged; the throwable is not passed to the log.
        Logger3.logWarning("Failed to cancel the incoming call %d", callId);
    }
}
