package co.lorbemex.android

/**
 * Posts a deflected event to "client_events" and reports an empty result on success.
 */
class DeflectEventHandler(private val repository: Repository) : UseCase<DeflectEventHandler.DeflectEventRequest, DeflectEventHandler.DeflectEventResult>() {

    class DeflectEventRequest(
            var deflectedEventRequest: DeflectedEventData
    ) : UseCase.RequestModel

    class DeflectEventResult : UseCase.ResponseModel

    override fun execute(requestModel: DeflectEventRequest) {
        val createDeflectEventRequest = requestModel.deflectedEventRequest

        val repositoryCallback = object : Callback.IVoid() {
            override fun onSuccess() {
                callback.onSuccess(DeflectEventResult())
            }
        }
        val resultHandler = VoidCallbackHandler(repositoryCallback)
        // The repository must be a RepositoryImpl whose api is a UjetApi. Any other type throws
        // ClassCastException.
        val apiManager = (repository as RepositoryImpl).api as UjetApi
        val request = HttpRequest.Builder(apiManager.baseUrl, "client_events", HttpMethod.Post)
                .body(apiManager.serializer.serialize(createDeflectEventRequest))
                .build()
        // The response is read as a String, and only success is turned into a DeflectEventResult.
        apiManager.httpClient.execute(request, String::class.java, resultHandler)
    }
}
