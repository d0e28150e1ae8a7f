package co.lorbemex.android

internal class CallStatusCallback(private val callManager: ScheduledCallManager) : ResultHandler<Call2> {

    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        callManager.cancel()
    }

    override fun onResponse(httpRequest: Request, response: HttpResult<Call2>) {
        val statusCode = response.statusCode
        val c = response.body

        if (statusCode == 200) {
            // On a 200 the body is stored even if it is null or the status then leads to cancel().
            callManager.localRepository.call = c
            val callStatus = c?.callStatus

            // Waiting states refresh the scheduled call view. Live states report that the call
            // started.
            if (callStatus === CallStatus.Scheduled ||
                callStatus === CallStatus.Queued ||
                callStatus === CallStatus.Assigned
            ) {
                ScheduledCallManager.updateScheduledCallView(callManager)
                return
            } else if (callStatus === CallStatus.Connected ||
                callStatus === CallStatus.Connecting ||
                callStatus === CallStatus.VaConnected ||
                callStatus === CallStatus.VaAssigned
            ) {
                if (callManager.view.isAttached()) {
                    callManager.view.dismissDialog()
                }
                return
            }
        }
        // Reached on a non-200 code, a null body or any other status. Like a network failure, all
        // of these cancel the scheduled call.
        callManager.cancel()
    }
}
