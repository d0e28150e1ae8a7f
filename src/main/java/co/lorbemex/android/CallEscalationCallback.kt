/*
 * Handles one call's escalation reply: a body triggers refreshCurrentCall on the listener, while a
 * failure or an empty body only logs a warning with the call id.
 */
package co.lorbemex.android

class CallEscalationCallback(
    val escalationListener: CallManager2,
    val call: Call2)
    : ResultHandler<Escalation> {

    override fun onFailure(request: Request, throwable: Throwable) {
        Logger3.logWarning(throwable, "Failed to escalate call %d", call.id)
    }

    override fun onSuccess(request: Request, response: HttpResponse2<Escalation>) {
        if (response.body != null) {
            escalationListener.refreshCurrentCall()
        } else {
            Logger3.logWarning("Failed to escalate call %d", call.id)
        }
    }
}
