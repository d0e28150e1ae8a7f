/*
 * Callback for the pre-session smart action status request. It only logs the outcome and ignores
 * the body; any status other than exactly 200 is logged as a warning with its code.
 */
package co.lorbemex.android

import java.net.HttpURLConnection

/**
 * CallBack for sending pre session smart action status request
 */
class PreSessionSmartActionCallback : ResponseCallback<Map<*, *>> {

    override fun onFailure(httpRequest: HttpRequest, throwable: Throwable) {
        Logger.logError(throwable, "Sending pre session smart action status request failed")
    }

    override fun onResponse(httpRequest: HttpRequest, response: HttpResult<Map<*, *>>) {
        val code = response.statusCode
        if (code == HttpURLConnection.HTTP_OK) {
            Logger.logInfo("Sent pre session smart action status request")
        } else {
            Logger.logWarning("Failed to send pre session smart action status request with code : %d", code)
        }
    }
}
