/*
 * Turns the HTTP result of a call-creation request into a CallCreateCallback outcome, storing the
 * created call in the service's local repository before reporting success.
 */
package co.lorbemex.android

internal class CallStartCallback(
    private val service: CallService, private val listener: CallService.CallCreateCallback
) : ResponseCallback<Call2> {

    override fun onResponse(httpRequest: HttpRequest, response: HttpResponse2<Call2>) {
        val code = response.statusCode
        if (code == 200) {
            val call = response.successBody
            // A 200 without a parsed body is reported like a transport failure, as code 0 with no
            // message.
            if (call != null) {
                service.localRepository.call = call
                listener.onSuccess(call)
            } else {
                listener.onError(0, null)
            }
        } else {
            listener.onError(code, response.errorBody)
        }
    }

    override fun onError(httpRequest: HttpRequest, e: Throwable) {
        listener.onError(0, null)
    }

}
