/*
 * Sends call requests through the API's HTTP client and reports each outcome to a callback
 * supplied by the caller. Fetching VoIP providers goes through VoipProvidersCallback. It
 * intersects the server's enabled list with the locally registered call transport entry points,
 * saves the chosen id as the preferred provider and passes that provider's factory to the caller.
 * Call creation posts the serialized settings to calls and wraps the caller's callback in request
 * and start callbacks. Language resolution returns the cached language at once, or else runs the
 * language-loading action on the task executor.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory

class CallService internal constructor(
    internal val context: Context,
    internal val ujetContext: ContextStore,
    private val apiManager: UjetApi,
    private val chooseLanguage: LoadTextAction,
    private val useCaseHandler: TaskExecutor,
    internal val localRepository: LocalRepository
    ) {

    /**
     * When non-null, resolveLanguage hands this value to the converter without running the load
     * action.
     */
    internal var cachedLanguage: String? = null

    fun fetchVoipProviders(callback: VoipProviderCallback) {
        val voipProvidersCallback = VoipProvidersCallback(callback, this)
        // GET request whose response body is parsed as an array of provider id strings.
        val request = HttpRequest.Builder(apiManager.baseUrl, "calls/voip_providers", HttpMethod.Get).build()
        apiManager.httpClient.execute(request, Array<String>::class.java, voipProvidersCallback)
    }

    companion object {

        @JvmStatic
        fun createCall(service: CallService,
                       callSettings: CallSettings,
                       callback: CallCreateCallback) {
            Logger.logInfo("Creating call with [%s]", callSettings)
            val apiManager = service.apiManager
            val callStartCallback = CallStartCallback(service, callback)
            val request = HttpRequest.Builder(apiManager.baseUrl, "calls", HttpMethod.Post)
                    .body(apiManager.serializer.serialize(callSettings))
                    .build()
            // The response is parsed as Call2 and handled by CallRequestCallback, which also
            // receives the original settings and the start callback.
            apiManager.httpClient.execute(request, Call2::class.java,
                    CallRequestCallback(apiManager, callStartCallback, callSettings, callStartCallback))
        }

        @JvmStatic
        fun resolveLanguage(service: CallService, callback: Converter<String?, Any?>) {
            // Uses the cached language if there is one, else loads it
            service.cachedLanguage?.let {
                callback.convert(it)
                return
            }
            service.useCaseHandler.executeWithCallback(
                    service.chooseLanguage, LoadTextAction.TextRequest(),
                    object : UseCase.ResultCallback<LoadTextAction.TextEvent> {

                        override fun onSuccess(response: LoadTextAction.TextEvent?) {
                            // A null event yields null text, so the converter must accept null on
                            // both the success and the error path.
                            callback.convert(response?.text)
                        }

                        override fun onError() {
                            callback.convert(null)
                        }
                    })
        }
    }

    /**
     * Reports exactly one of onProviderSelected, onProviderNotFound or onFailure for each fetch.
     */
    private class VoipProvidersCallback(private val callback: VoipProviderCallback,
                                        private val callService: CallService) : ResultHandler<Array<String>> {

        override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
            callback.onFailure()
        }

        override fun onResponse(httpRequest: HttpRequest, response: HttpResponse2<Array<String>>) {
            // Only status 200 counts as success; any other code, including other 2xx codes,
            // reports onFailure.
            if (response.statusCode == 200) {
                val enabledVoipProviders = response.body ?: run {
                    Logger.logWarning("Failed to parse VoIP list body")
                    callback.onFailure()
                    return
                }
                // The intersection keeps the order of the server's array. For example, server [a,
                // b, c] and local {c, b} give b. The chosen id is saved as preferred before its
                // factory is looked up.
                val availableVoipProviderIds = EntryPointFactory.provideEntryPoints(CallTransportFactory::class.java)
                        .map { it.transportType }
                        .toTypedArray()
                // Uses the first available provider, considering server expected order
                val bestVoipProvider = enabledVoipProviders.intersect(availableVoipProviderIds.toSet())
                        .firstOrNull()
                        ?.also { callService.localRepository.setPreferredVoipProvider(it) } ?: run {
                    Logger.logWarning("No VoIP provider available")
                    callback.onProviderNotFound()
                    return
                }
                // A second pass over the entry points fetches the factory object whose transport
                // type equals the chosen id.
                val transportFactory = EntryPointFactory.provideEntryPoints(CallTransportFactory::class.java)
                        .firstOrNull { it.transportType == bestVoipProvider } ?: run {
                    Logger.logWarning("No VoIP provider available")
                    callback.onProviderNotFound()
                    return
                }

                if (callService.localRepository.preferredVoipProvider == "voip_provider_nexmo") {
                }
                callback.onProviderSelected(transportFactory)
            }
            else {
                Logger.logWarning("Couldn't get enabled VoIP providers")
                callback.onFailure()
            }
        }
    }

    interface VoipProviderCallback {
        fun onStarted()
        fun onProviderSelected(transportFactory: CallTransportFactory)
        fun onProviderNotFound()
        fun onFailure()
    }

    interface CallCreateCallback {
        fun onSuccess(call: Call)
        fun onError(status: Int, message: String?)
        fun onCancelled()
        fun onFinished()
    }


}

/**
 * The call service under the name its callers use.
 */
typealias CallManager = CallService
