/*
 * Posts deflected-event data to client_events and reports the outcome through the use-case
 * callback. The serialized request data is the body. Any 2xx status yields an empty
 * DeflectEventResult, while other statuses and transport failures call onError.
 */
package co.lorbemex.android

class DeflectEventHandler(private val repository: MarkerView) : UseCase<DeflectEventHandler.DeflectEventRequest, DeflectEventHandler.DeflectEventResult>() {

    class DeflectEventRequest(
            var deflectedEventRequest: DeflectedEventData
    ) : UseCase.RequestModel

    class DeflectEventResult : UseCase.ResponseModel

    override fun execute(requestModel: DeflectEventRequest) {
        val createDeflectEventRequest = requestModel.deflectedEventRequest

        val resultHandler = object : ResultHandler<String> {
            override fun onResponse(request: HttpRequest, response: HttpResponse2<String>) {
                // The range covers every success code, so 204 with no body still succeeds.
                if (response.statusCode in 200..299) {
                    callback.onSuccess(DeflectEventResult())
                } else {
                    callback.onError()
                }
            }

            override fun onFailure(request: HttpRequest, throwable: Throwable) {
                callback.onError()
            }
        }
        // The repository must be a StoreProvider whose store is a UjetApi. Any other type throws
        // ClassCastException.
        val apiManager = (repository as StoreProvider).store as UjetApi
        val request = HttpRequest.Builder(apiManager.baseUrl, "client_events", HttpMethod.Post)
                .body(apiManager.serializer.serialize(createDeflectEventRequest))
                .build()
        // The response is read as a plain string and never inspected beyond its status.
        apiManager.httpClient.execute(request, String::class.java, resultHandler)
    }
}
