/*
 * Posts a new call to the calls endpoint after an earlier task completes, whether it succeeded or
 * failed. The CallSettings is serialized into the request through contentType, and the response
 * goes to the supplied callback.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class CallCreateRequest(private val apiManager: UjetApi, private val serializer: CallSettings,
                                 private val responseCallback: ResponseCallback<Call2>
) : TaskCallback<Array<Call2>> {

    /**
     * The fetched calls are not read; only completion matters.
     */
    override fun onTaskSuccess(result: Array<Call2>) {
        postCall()
    }

    override fun onTaskFailure() {
        postCall()
    }

    fun postCall() {
        val request = HttpRequest.RequestBuilder(apiManager.baseUrl, "calls", HttpMethod.Post)
                .contentType(apiManager.serializer.serialize(serializer))
                .build()
        apiManager.apiRunner.enqueue(request, Call2::class.java, responseCallback)
    }
}
