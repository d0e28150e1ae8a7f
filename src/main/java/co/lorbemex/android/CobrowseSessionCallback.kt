/*
 * Handles the backend reply to a cobrowse-session creation request. A thrown error or any status
 * other than 200 logs a description of the communication and then ends the cobrowse session
 * through CommunicationService.
 */
package co.lorbemex.android

class CobrowseSessionCallback(val presenter: CommunicationService, val sessionParams: InitConfig) : ResultHandler<String> {

    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        val error = CommunicationService.describeCommunication(presenter, sessionParams)
        logWarning(throwable, "Failed to create cobrowse session for $error on the backend: ${throwable.message}")
        CommunicationService.endCobrowseSession(presenter)
    }

    override fun onResponse(httpRequest: Request, response: HttpResponse2<String>) {
        // A 200 reply needs no action, and the response body is not read here.
        if (response.statusCode != 200) {
            val error = CommunicationService.describeCommunication(presenter, sessionParams)
            logWarning("Failed to create cobrowse session for $error on the backend: ${response.statusCode}, ${response.rawBody}")
            CommunicationService.endCobrowseSession(presenter)
        }
    }

}
