/*
 * Maps a survey reply to ResultCallback, where only status 200 with a body gives onResult.
 */
package co.lorbemex.android

internal class SurveyCallback(val callback: ResultCallback<Survey>) : ResultHandler<Survey> {
    override fun onSuccess(request: Request, response: HttpResponse2<Survey>) {
        val code = response.statusCode
        if (code == 200) {
            val survey = response.body
            if (survey != null) {
                callback.onResult(survey)
            } else {
                callback.onEmpty()
            }
        } else {
            // A non-200 reply is logged with its code and error body, then reported as empty, like
            // a 200 with no body or a transport failure.
            Logger3.logWarning("Not expected response code: %d, message: %s", code, response.errorBody)
            callback.onEmpty()
        }
    }

    override fun onFailure(request: Request, throwable: Throwable) {
        Logger3.logError(throwable, "Failed to get Survey Response")
        callback.onEmpty()
    }

}
