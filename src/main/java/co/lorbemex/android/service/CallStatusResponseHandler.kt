/*
 * Handles the reply to a polled call lookup and tells the given service to end the call once the
 * returned call's status is terminal.
 */
package co.lorbemex.android.service

import co.lorbemex.android.Call2
import co.lorbemex.android.EmptyResponseHandler
import co.lorbemex.android.HttpRequest
import co.lorbemex.android.HttpResult
import java.net.HttpURLConnection

internal class CallStatusResponseHandler(
    private val service: UjetInAppIvrCallService
) : EmptyResponseHandler<Call2>() {

    override fun onResponse(request: HttpRequest, result: HttpResult<Call2>) {
        when (result.statusCode) {
            HttpURLConnection.HTTP_OK -> {
                // A missing body or status counts as not terminal, and any non-200 reply is
                // ignored, so the call goes on until a later poll reports a terminal status.
                val isTerminalStatus = result.body?.callStatus?.isTerminal == true

                if (isTerminalStatus) {
                    service.endCall()
                }
            }
        }
    }
}
