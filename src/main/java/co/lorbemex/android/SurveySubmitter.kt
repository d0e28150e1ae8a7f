/*
 * Use case that sends survey answers with a PUT to {commType}/{commId}/survey, filling the path
 * from the values and serializing the answers as the body. The string result reaches callback3
 * through SurveySubmitCallback. callback3 wraps a string result in SurveyResult for the use case's
 * callback and reports an empty result as an error.
 */
package co.lorbemex.android

import java.util.HashMap

class SurveySubmitter(surveyRepository: Marker) :
    UseCase<SurveySubmitter.SurveyValues, SurveySubmitter.SurveyResult>() {
    val repository: Marker

    override fun execute(values: SurveyValues) {
        // The repository must be an ApiGateway whose apiClient is a UjetApi.
        // Otherwise these casts throw ClassCastException.
        val surveyRepository = repository as ApiGateway
        val apiClient = surveyRepository.apiClient as UjetApi
        // For example, type chat with id 42 gives chat/42/survey under the client's base URL.
        val request = Request.Builder(apiClient.baseUrl, "{commType}/{commId}/survey", HttpMethod.Put)
            .pathParam("commType", values.communicationType)
            .pathParam("commId", values.commId)
            .body(apiClient.serializer.serialize(Answers(values.answers)))
            .build()
        apiClient.httpClient.execute(request, String::class.java, SurveySubmitCallback(callback3))
    }

    /**
     * Built once when the instance is created; it reads the use case's callback only when a result
     * arrives.
     */
    val callback3: co.lorbemex.android.ResultCallback<String> = object : co.lorbemex.android.ResultCallback<String> {
        override fun onResult(result: String) {
            callback.onSuccess(SurveyResult(result))
        }

        override fun onEmpty() {
            callback.onError()
        }
    }

    class SurveyValues(
        val communicationType: String,
        val commId: Int,
        val answers: HashMap<Int, String>
    ) : UseCase.RequestModel

    class SurveyResult(val data: String) : UseCase.ResponseModel

    init {
        repository = surveyRepository
    }
}
