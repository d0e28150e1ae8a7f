/*
 * Handles the result of a call task for the in-app IVR service. A terminal or failed call ends the
 * service call. Any other call is stored in LocalRepository if it is new, then a smart-actions
 * POST reports biometric availability and call rating is enabled.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.service.UjetInAppIvrCallService

class IvrCallTaskCallback(val service: UjetInAppIvrCallService) : TaskCallback<Call> {

    override fun onTaskSuccess(call: Call) {
        with(service) {
            // A null callStatus or isTerminal counts as not terminal and goes through the else
            // branch.
            if (call.callStatus?.isTerminal == true) {
                service.endCall()
            } else {
                val current = localRepository.call
                // The call is replaced only when none is stored or its id differs, so repeated
                // results for the same call keep the stored instance.
                if (current == null || current.id != call.id) {
                    localRepository.call = call
                    // Caller is not implementing UjetRequestListener interface.
                    if (application !is UjetRequestListener) {
                        Logger3.logDebug("doesn't have callback")
                    }
                }

                val bioAvailable = BiometricAvailability(applicationContext).isAuthAvailable()
                val callId = call.id
                val verifiableRequest = VerifiableRequest(bioAvailable)
                val responseHandler = IvrCallResponseHandler(this)
                // POST calls/{callId}/smart_actions with the serialized VerifiableRequest. The
                // response is read as a String and handled by IvrCallResponseHandler.
                val request = Request
                        .Builder(apiManager.baseUrl, "calls/{callId}/smart_actions", HttpMethod.Post)
                        .addPathParam("callId", callId)
                        .body(apiManager.serializer.serialize(verifiableRequest))
                        .build()
                apiManager.apiRunner.enqueue(request, String::class.java, responseHandler)
                localRepository.rateRepository.enableCallRating(call)
            }
        }
    }

    override fun onTaskFailure() {
        with(service) {
            service.endCall()
        }
    }

}
