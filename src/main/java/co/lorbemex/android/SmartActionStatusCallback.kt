/*
 * Logs the outcome of an in-session smart action status request. A description of the request is
 * built once at construction and appended to every log line, so failures can be traced to a
 * specific communication and action.
 */
package co.lorbemex.android

import java.net.HttpURLConnection

class SmartActionStatusCallback(communication: String, communicationId: Int, smartActionId: Int, status: String) : ResponseCallback<Map<*, *>> {
    @JvmField
    val statusDescription: String

    init {
        // For example, ("chat", 12, 3, "sent") gives "communication: chat/12, smartActionId: 3,
        // status: sent".
        statusDescription =
            "communication: " + communication + "/" + communicationId +
                    ", smartActionId: " + smartActionId + ", status: " + status
    }

    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
        Logger.logError(
            throwable,
            "Sending in session smart action status request failed, $statusDescription"
        )
    }

    override fun onResponse(httpRequest: HttpRequest, response: HttpResult<Map<*, *>>) {
        // Only exactly 200 counts as sent. Any other status, including other 2xx codes, is logged
        // as a warning.
        if (response.statusCode == HttpURLConnection.HTTP_OK) {
            Logger.logInfo(
                "Sent in session smart action status request, $statusDescription"
            )
        } else {
            Logger.logWarning(
                "Failed to send in session smart action status request with code : " +
                        response.statusCode + ", $statusDescription"
            )
        }
    }
}
