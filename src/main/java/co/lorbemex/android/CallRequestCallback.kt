/*
 * Wraps a call-creation response. When the error body says the end user already has a call in
 * progress, it fetches the in-progress calls and chains a CallCreateRequest that posts the call
 * again. Any other response goes to the delegate, and transport failures go to the fallback.
 */
package co.lorbemex.android

internal class CallRequestCallback(private val apiManager: UjetApi, private val delegate: ResponseCallback<Call2>, private val callFactory: CallSettings, private val fallback: ResponseCallback<Call2>) : ResponseCallback<Call2> {
    override fun onRequestSuccess(httpRequest: HttpRequest, response: HttpResult<Call2>) {
        // Matching is on the exact error text; any other wording is passed to the delegate
        // unchanged.
        when (response.errorBody) {
            "End user has a call in progress" -> {
                Logger3.logInfo("End user has a call in progress")
                // CallCreateRequest re-posts the call whether the in-progress lookup succeeds or
                // fails, reporting to the delegate.
                val callCreateRequest = CallCreateRequest(apiManager, callFactory, delegate)
                val callsResponseHandler = CallsResponseHandler(apiManager, callCreateRequest)
                val request = HttpRequest.RequestBuilder(apiManager.baseUrl, "calls", HttpMethod.Get)
                        .addQueryParam("in_progress", true)
                        .addQueryParam("device_id", "<device_id>")
                        .build()
                apiManager.apiRunner.enqueue(request, Array<Call2>::class.java, callsResponseHandler)
            }
            else -> delegate.onResponse(httpRequest, response)
        }
    }

    override fun onRequestFailed(httpRequest: HttpRequest, throwable: Throwable) {
        fallback.onError(httpRequest, throwable)
    }
}
