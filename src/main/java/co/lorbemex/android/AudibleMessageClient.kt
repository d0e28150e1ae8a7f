/*
 * Loads audible message strings and queue wait settings over HTTP for a language. fetch and
 * request each build a GET against the UjetApi base URL and enqueue it with a small handler class
 * that turns the response into ResultCallback calls, while post does nothing. A failure or a
 * missing body reaches the caller as onEmpty, never as an error.
 */
package co.lorbemex.android

import java.lang.ref.WeakReference

class AudibleMessageClient(val api: ApiProvider) : NetworkApi {

    override fun post(language: String, strings: TranslatedStrings) {
        // NoOp
    }

    override fun fetch(language: String, callback: ResultCallback<TranslatedStrings>) {
        val handler = AudibleMessageCallback(callback)
        // The api must be a UjetApi at runtime, or this cast throws ClassCastException.
        val apiManager = api as UjetApi
        val request = Request.Builder(apiManager.baseUrl, "audible_messages/{lang}", HttpMethod.Get)
            .pathParam("lang", language)
            .build()
        apiManager.httpClient.enqueue(request, TranslatedStrings::class.java, handler)
    }

    override fun request(language: String, menuId: Int, callback: ResultCallback<CallWaitingConfig>) {
        val handler = AudibleQueueCallback(callback)
        val apiManager = api as UjetApi
        // Both placeholders are filled by the pathParam calls that follow, the menu id passed as
        // an Int.
        val request = Request.Builder(apiManager.baseUrl, "audible_messages/queue/{lang}/{menuId}", HttpMethod.Get)
            .pathParam("lang", language)
            .pathParam("menuId", menuId)
            .build()
        apiManager.httpClient.enqueue(request, CallWaitingConfig::class.java, handler)
    }

    class AudibleMessageCallback(val callback: ResultCallback<TranslatedStrings>) : ResultHandler<TranslatedStrings> {
        override fun onFailure(request: Request, throwable: Throwable) {
            // Transport failures are reported as empty, so callers cannot tell them from a reply
            // with no body.
            this.callback.onEmpty()
        }

        override fun onSuccess(request: Request, response: HttpResponse2<TranslatedStrings>) {
            val result = response.body
            if (result != null) {
                callback.onResult(result)
            } else {
                callback.onEmpty()
            }
        }
    }

    class AudibleQueueCallback(val callback: ResultCallback<CallWaitingConfig>) : ResultHandler<CallWaitingConfig> {
        override fun onFailure(request: Request, throwable: Throwable) {
            this.callback.onEmpty()
        }

        override fun onSuccess(request: Request, response: HttpResponse2<CallWaitingConfig>) {
            val result = response.body
            if (result != null) {
                callback.onResult(result)
            } else {
                callback.onEmpty()
            }
        }
    }

    companion object {
        /**
         * Held weakly, so this reference alone does not keep a client alive.
         */
        var instanceRef: WeakReference<AudibleMessageClient>? = null
    }
}
