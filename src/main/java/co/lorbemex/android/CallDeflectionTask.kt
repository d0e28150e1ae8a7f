/*
 * Timer task that queues a fetch of a call's deflections through MainThread.post, then enables
 * rating and cancels the owner's poll timer. The fetch builds a GET on
 * calls/{call_id}/deflections, and CallDeflectionCallback handles the result together with the
 * index.
 */
package co.lorbemex.android

import co.lorbemex.android.data.model.CallDeflection
import java.util.TimerTask

internal class CallDeflectionTask constructor(private val owner: CallPresenter,
                                     private val callId: Int,
                                     private val index: Int) : TimerTask() {
    /**
     * The fetch is only queued here, so setRatingEnabled and cancelPollTimer run on the timer
     * thread, possibly before the request starts.
     */
    override fun run() {
        MainThread.post { fetchDeflections(owner, callId, index) }
        owner.inCallState?.setRatingEnabled(true)
        owner.cancelPollTimer()
    }

    companion object {
        fun fetchDeflections(owner: CallPresenter, callId: Int, index: Int) {
            val apiManager = owner.apiManager
            val callback = CallDeflectionCallback(owner, index)
            val request = Request
                    .Builder(apiManager.baseUrl, "calls/{call_id}/deflections", HttpMethod.Get)
                    .addPathParam("call_id", callId)
                    .build()
            apiManager.apiRunner.enqueue(request, CallDeflection::class.java, callback)
        }
    }
}
