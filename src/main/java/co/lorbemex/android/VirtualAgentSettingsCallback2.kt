/*
 * Handles the virtual agent settings result for a menu and language. Errors are logged, and any
 * response, even one with no parsed body, is forwarded to the poller's listener as onChatError
 * with the config or null.
 */
package co.lorbemex.android

class VirtualAgentSettingsCallback2(val menuId: Int, val language: String?, val presenter: ChatPoller) : ResultHandler<VirtualAgentConfig> {

    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        logWarning(throwable, "Failed to get virtual agent settings for menu %d and language \"%s\"", menuId, language)
    }

    override fun onResponse(httpRequest: Request, response: HttpResponse2<VirtualAgentConfig>) {
        val config = response.body
        if (config == null) {
            logWarning("Failed to get virtual agent settings for menu %d and language \"%s\": %s", menuId, language, response.rawBody)
        }
        presenter.listener?.onChatError(config)


    }

}
