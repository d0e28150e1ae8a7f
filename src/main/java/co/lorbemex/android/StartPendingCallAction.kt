/*
 * Connects whatever call the service's call controller currently holds, and only logs a warning
 * when there is none, as a no-argument callback.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetCallService

internal class StartPendingCallAction(
    private val service: UjetCallService
) : () -> Unit {

    override fun invoke() {
        val call = service.callController?.call
        if (call != null) {
            service.connectCall(call)
        } else {
            Logger.logWarning("No call after played connecting message")
        }
    }

}
