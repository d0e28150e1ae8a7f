/*
 * Starts an in-app IVR call by posting the call details to the calls/in_app_ivr endpoint and
 * reporting the outcome to a ResultCallback. Only startCall does any work; the other view methods
 * are empty or return null. The private callback maps a 200 response to its raw body, and any
 * other status or a transport failure to onEmpty.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.inappivrcall.InAppIvrCallArgs
import java.lang.ref.WeakReference

internal class InAppIvrCallRepository : InAppIvrCallView {
    private val apiClient: ApiProvider

    constructor(apiClient: ApiProvider) {
        this.apiClient = apiClient
    }

    override fun showLoading() {}

    override fun getArgs(): InAppIvrCallArgs? {
        return null
    }

    override fun showArgs(args: InAppIvrCallArgs?) {}

    override fun startCall(
        phoneNumber: String,
        label: String?,
        ivrId: Int,
        sdkKey: String?,
        context: Map<String, Map<String, Any>>?,
        callback: ResultCallback<String>
    ) {
        val responseCallback = InAppIvrCallCallback(callback)
        // This cast requires the ApiProvider to be a UjetApi; any other implementation throws
        // ClassCastException.
        val apiManager = apiClient as UjetApi
        val body = InAppIvrCallRequest(phoneNumber, ivrId, label, sdkKey, context)
        // The body is the serialized InAppIvrCallRequest, sent as a POST relative to the API's
        // base URL.
        val request = HttpRequest.Builder(apiManager.baseUrl, "calls/in_app_ivr", HttpMethod.Post)
            .body(apiManager.serializer.serialize(body))
            .build()
        apiManager.httpClient.enqueue(request, String::class.java, responseCallback)
    }

    private class InAppIvrCallCallback(callback: ResultCallback<String>) :
        ResponseCallback<String> {
        private val callback: ResultCallback<String>

        init {
            this.callback = callback
        }

        override fun onFailure(request: HttpRequest, throwable: Throwable) {
            Logger.logError(throwable, "Failed to inform InAppIvrCall")
            callback.onEmpty()
        }

        override fun onResponse(
            request: HttpRequest,
            result: HttpResponse2<String>
        ) {
            // Only exactly 200 counts as success; for example, 201 or 204 also go to onEmpty.
            if (result.statusCode == 200) {
                callback.onResult(result.rawBody)
            } else {
                callback.onEmpty()
            }
        }
    }

    /**
     * Holds the repository weakly, so it can be garbage collected when nothing else references it;
     * readers must handle a cleared or null reference.
     */
    companion object {
        /**
         * Shared weak reference to a repository instance
         */
        @JvmField
        var instanceRef: WeakReference<InAppIvrCallRepository>? = null
    }
}
