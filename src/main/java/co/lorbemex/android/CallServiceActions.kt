/*
 * Routes RecorderControl calls onto the bound UjetCallService held in service. Each method has no
 * effect while that reference is null. setSource ends the call as user-canceled, and start queues
 * a voicemail-left analytics event. stop posts an escalation request, and isPaused and isPlaying
 * flip mute and speaker.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetCallService

internal class CallServiceActions : RecorderControl {
    /**
     * Assigned from outside; while null every method does nothing and both Boolean methods return
     * false.
     */
    var service: UjetCallService? = null

    override fun setSource(entryPoint: String?) {
        service?.let { callService ->
            val callController = callService.callController
            // A missing controller only skips turning off polling; the call is still ended with
            // the given entry point.
            if (callController != null) {
                callController.polling = false
            }
            callService.endCall(CallEndReason.EndUserCanceled, entryPoint)
        }
    }

    override fun start() {
        service?.let {
            val callController = it.callController
            if (callController != null) {
                val call = callController.call
                // Only a voicemail call produces an event; any other call returns with nothing
                // sent.
                if (call != null && call.isVoicemail) {
                    val conversationController = ServiceProvider.provideConversationManager(it.applicationContext)
                    // Without a session key and a positive session id nothing is sent.
                    if (conversationController.sessionKey == null || conversationController.sessionId <= 0) return@let
                    val callId = call.id
                    // The event carries the service's voicemailReason along with the session and
                    // call ids.
                    val leftVoiceMessageEvent = AnalyticsEvent.createVoicemailLeft(
                        conversationController.sessionKey,
                        conversationController.sessionId,
                        callId,
                        it.voicemailReason
                    )
                    val callback = DeflectEventHandler.DeflectEventRequest(
                        DeflectedEventData.from(leftVoiceMessageEvent)
                    )
                    // The request is enqueued at once only when the conversation controller
                    // reports ready. Otherwise it is wrapped and posted to the main thread 1000 ms
                    // later.
                    if (conversationController.ready) {
                        conversationController.enqueue(callback)
                    } else {
                        // Retry once the conversation is ready
                        MainThread.postDelayed(DeferredRunnable(conversationController, callback), 1000L)
                    }
                }
            }
        }
    }

    override fun isPaused(): Boolean {
        var result = false
        service?.let {
            val callState = it.callState
            // Each call flips the mute state and applies it. True only means a service was present.
            callState.muted = !callState.muted
            it.onMuteChanged()
            result = true
        }
        return result
    }

    override fun stop() {
        service?.let {
            val callController = it.callController
            if (callController != null) {
                val call = callController.call
                if (call != null) {
                    val apiManager = callController.apiManager
                    val callId = call.id
                    val callback = CallEscalationCallback(callController, call)
                    // addPathParam fills {callId}, so call id 42 gives calls/42/escalate.
                    val request = HttpRequest.RequestBuilder(apiManager.baseUrl, "calls/{callId}/escalate", HttpMethod.Post)
                        .addPathParam("callId", callId)
                        .build()
                    apiManager.apiRunner.enqueue(request, Escalation::class.java, callback)
                }
            }
        }
    }

    override fun isPlaying(): Boolean {
        var result = false
        service?.let {
            val callState = it.callState
            // Flips the speaker state (connected) and applies it. The return value only reports that
            // a service was present.
            callState.connected = !callState.connected
            it.onSpeakerChanged()
            result = true
        }
        return result
    }
}
