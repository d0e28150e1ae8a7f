/*
 * Reacts to VoIP provider selection for a scheduled call. Once a provider is chosen, it resolves
 * the language and, when one is found, builds call settings from the queue, time, notes and
 * recording permission, then asks CallService to create the call. Every other provider outcome
 * maps directly onto the create listener's finished, cancelled or error callback.
 */
package co.lorbemex.android

import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.commons.util.TimeUtil
import java.util.Date

internal class ScheduledCallCallback(
    private val scheduler: CallService, private val queueId: Int, private val scheduledAt: Date,
    private val notes: String, private val recordingPermission: String,
    private val listener: CallService.CallCreateCallback
) : CallService.VoipProviderCallback {

    override fun onStarted() {
        listener.onFinished()
    }

    override fun onProviderNotFound() {
        listener.onCancelled()
    }

    override fun onFailure() {
        // A generic failure carries no status or body, so 0 and null are passed.
        listener.onError(0, null)
    }

    override fun onProviderSelected(callTransportFactory: CallTransportFactory) {
        // Biometric availability is checked once, before the language is resolved, and is later
        // sent as the request's verifiable flag.
        val biometricAvailability = BiometricAvailability(scheduler.context)
        val isAuthAvailable = biometricAvailability.isAuthAvailable()
        CallService.resolveLanguage(scheduler, object : Converter<String?, Any?> {
            override fun convert(language: String?): Any? {
                val voipProvider = callTransportFactory.transportType
                // The user id from the context is sent as the ticket id.
                val ticketId = scheduler.ujetContext.userId
                // The call is only created once a language is known
                if (language != null) {
                    val request = CallSettings()
                    request.call.menuId = queueId
                    request.call.language = language
                    request.call.voipProvider = voipProvider
                    request.call.callType = "app_scheduled_call"
                    val payload = request.call
                    // Payload is the same call object as request.call, so the server-formatted
                    // time lands alongside the other call fields.
                    payload.scheduledAt = TimeUtil.getUjetServerFormat(scheduledAt)
                    request.call.ticketId = ticketId
                    // The notes are the number to call back, e.g. "+1 2015550123".
                    request.phoneNumber = notes
                    request.call.recordingPermission = recordingPermission
                    request.verifiable = isAuthAvailable
                    CallService.createCall(scheduler, request, listener)
                } else {
                    listener.onError(0, null)
                }
                // Also reached for a null language, after the listener gets the error.
                return null
            }
        })
    }
}
