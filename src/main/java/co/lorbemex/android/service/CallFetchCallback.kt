/*
 * Handles the server's reply to a request for one call, identified by `callId`. On a 200 reply
 * whose body has status Connecting or VaAssigned, it opens the incoming-call screen through the
 * given call service. Every other outcome is only logged: any other status, a missing body,
 * another status code, or a request failure.
 */
package co.lorbemex.android.service

import co.lorbemex.android.CallState
import co.lorbemex.android.Call2
import co.lorbemex.android.HttpRequest
import co.lorbemex.android.HttpResult
import co.lorbemex.android.Logger2
import co.lorbemex.android.ResponseCallback
import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity

internal class CallFetchCallback(private val callService: UjetCallService, private val callId: Int) :
    ResponseCallback<Call2> {
    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
        Logger2.logWarning("Can't get call %d", callId)
    }

    override fun onResponse(httpRequest: HttpRequest, response: HttpResult<Call2>) {
        val call = response.body
        // A 200 reply with a null body takes the same path as any non-200 code and is logged as a
        // missing call.
        if (response.statusCode == 200 && call != null) {
            // A null `callStatus` falls into the `else` branch, which logs null as the status
            // name.
            when (call.callStatus) {
                CallState.Connecting, CallState.VaAssigned -> {
                    Logger2.logInfo("Start UjetIncomingCallActivity for call %d", call.id)
                    UjetIncomingCallActivity.start(callService, call.id)
                }
                else -> Logger2.logInfo(
                    "Call %d was already %s", call.id,
                    call.callStatus?.name
                )
            }
        } else {
            Logger2.logWarning("Call %d doesn't exists", callId)
        }
    }
}
