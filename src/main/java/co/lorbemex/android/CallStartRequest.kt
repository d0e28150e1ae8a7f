/*
 * Turns the choice of a VoIP transport into a call-creation request. On selection it checks
 * biometric availability, resolves the language asynchronously, fills a CallSettings and passes it
 * to CallService.createCall with the same callback. Whether accountId is null decides which call
 * fields are set. The other provider outcomes map directly onto the callback's cancel, error and
 * finished methods.
 */
package co.lorbemex.android

import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse

internal class CallStartRequest(
    private val presenterHolder: CallService,
    private val accountId: String?,
    private val menuId: Int,
    private val token: String,
    private val callback: CallService.CallCreateCallback
) : CallService.VoipProviderCallback {

    override fun onProviderSelected(factory: CallTransportFactory) {
        // Checked once per selection, before the language is resolved, so both branches use the
        // same value.
        val isVerificationAvailable = BiometricAvailability(presenterHolder.context).isAuthAvailable()
        CallService.resolveLanguage(presenterHolder) { language ->
            val request = CallSettings()
            // A null accountId also sets the cobrowse flag; a non-null accountId is stored as
            // voicemailReason, and cobrowsable is left unset.
            if (accountId == null) {
                val transportType = factory.transportType
                // If no language resolves, no call is started and the callback receives an error.
                if (language == null) {
                    callback.onError(0, null)
                    // The lambda returns null on every path; only the callback reports the
                    // outcome.
                    return@resolveLanguage null
                }
                val ticketId = presenterHolder.ujetContext.userId
                val cobrowseEnabled = Cobrowse.isEnabled
                request.call.voipProvider = transportType
                request.call.menuId = menuId
                request.call.language = language
                request.call.callType = "app_instant_call"
                request.call.ticketId = ticketId
                // The token passed to the constructor fills recordingPermission in both branches.
                request.call.recordingPermission = token
                request.verifiable = isVerificationAvailable
                request.cobrowsable = cobrowseEnabled
            } else {
                val transportType = factory.transportType
                val ticketId = presenterHolder.ujetContext.userId
                if (language == null) {
                    callback.onError(0, null)
                    return@resolveLanguage null
                }
                request.call.menuId = menuId
                request.call.language = language
                request.call.voicemailReason = accountId
                request.call.voipProvider = transportType
                request.call.callType = "app_instant_call"
                request.call.ticketId = ticketId
                request.call.recordingPermission = token
                request.verifiable = isVerificationAvailable
            }
            CallService.createCall(presenterHolder, request, callback)
            // Creation results reach the caller through the same callback passed to createCall.
            null
        }
    }

    override fun onProviderNotFound() {
        callback.onCancelled()
    }

    override fun onFailure() {
        // Uses the same code 0 and null detail as the unresolved-language case, so callers cannot
        // tell the two apart.
        callback.onError(0, null)
    }

    override fun onStarted() {
        callback.onFinished()
    }
}
