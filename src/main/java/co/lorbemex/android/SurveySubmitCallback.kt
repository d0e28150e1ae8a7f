/*
 * Adapts a survey submission response to a ResultCallback: only HTTP 200 with a body yields
 * onResult, and every other outcome, failures included, ends in onEmpty.
 */
package co.lorbemex.android

import java.net.HttpURLConnection

class SurveySubmitCallback(private val callback: ResultCallback<String>) :
    ResultHandler<String> {
    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        Logger.logError(throwable, "Failed to send Survey")
        callback.onEmpty()
    }

    override fun onResponse(httpRequest: Request, response: HttpResponse2<String>) {
        when (response.statusCode) {
            HttpURLConnection.HTTP_OK -> if (response.body != null) {
                callback.onResult(response.body!!)
            } else {
                callback.onEmpty()
            }
            else -> {
                // Any other status, including other 2xx codes such as 201, is logged with the
                // error body and treated as empty.
                Logger.logWarning(
                    "Not expected response code: %d, message: %s",
                    response.statusCode,
                    response.errorBody
                )
                callback.onEmpty()
            }
        }
    }
}
