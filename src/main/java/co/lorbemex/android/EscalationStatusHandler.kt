/*
 * Reads a call's escalations and cancels the presenter's poll timer when the first one has the
 * status "deflected". Failures are only logged, and other statuses, an empty body or a null body
 * change nothing.
 */
package co.lorbemex.android

internal class EscalationStatusHandler(
    private val presenter: CallPresenter,
    private val callId: Int
) : ResultHandler<Array<Escalation>> {

    override fun onFailure(request: Request, throwable: Throwable) {
        Logger.logWarning(throwable, "Failed to get call escalation status for call %d", callId)
    }

    override fun onResponse(request: Request, response: ApiResponse<Array<Escalation>>) {
        val escalations = response.body
        val status: String? = escalations?.firstOrNull()?.status

        if ("deflected" == status) {
            presenter.cancelPollTimer()
        }
    }

}
