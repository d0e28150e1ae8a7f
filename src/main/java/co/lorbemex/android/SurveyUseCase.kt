/*
 * Loads the survey for a communication through a GET request. The HTTP result goes to a
 * SurveyCallback, which reports to the inner callback, and that callback maps it to the use case's
 * onSuccess or onError.
 */
package co.lorbemex.android

internal class SurveyUseCase(private val surveyRepository: Marker) :
    UseCase<SurveyUseCase.Params, SurveyUseCase.SurveyResult>(){

    /**
     * The survey is wrapped in SurveyResult on success; an empty result becomes onError.
     */
    private val surveyCallback = object : co.lorbemex.android.ResultCallback<Survey> {
        override fun onResult(data: Survey) {
            callback.onSuccess(SurveyResult(data))
        }
        override fun onEmpty() {
            callback.onError()
        }
    }

    override fun execute(values: Params) {
        // This only works when the repository is an ApiGateway whose apiClient is a UjetApi; any
        // other implementation fails the cast.
        val repository = surveyRepository as ApiGateway
        val resultHandler = SurveyCallback(surveyCallback)
        val api = repository.apiClient as UjetApi
        api.apiRunner.enqueue(
            HttpRequest.RequestBuilder(api.baseUrl, "{commType}/{commId}/survey", HttpMethod.Get)
                .addPathParam("commType", values.communicationType)
                .addPathParam("commId", values.commId)
                .build(),
            Survey::class.java,
            resultHandler)
    }

    class Params(val communicationType: String, val commId: Int) : UseCase.RequestModel
    class SurveyResult(val data: Survey) : UseCase.ResponseModel
}
