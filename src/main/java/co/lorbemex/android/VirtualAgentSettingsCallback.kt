package co.lorbemex.android

/**
 * A callback for handling the result of virtual agent settings request.
 */
internal class VirtualAgentSettingsCallback(
    private val menuId: Int,
    private val language: String,
    private val holder: CallManager2
) : ResultHandler<VirtualAgentConfig> {

    /**
     * Failures are only logged. The holder's listener is not told.
     */
    override fun onFailure(httpRequest: Request, throwable: Throwable) {
        Logger.logWarning(
            throwable,
            "Failed to get virtual agent settings for menu %d and language \"%s\"",
            menuId,
            language
        )
    }

    override fun onResponse(
        httpRequest: Request,
        response: HttpResponse2<VirtualAgentConfig>
    ) {
        // A null body is only logged. The listener below is still called with it.
        if (response.body == null) {
            Logger.logWarning(
                "Failed to get virtual agent settings for menu %d and language \"%s\": %s",
                menuId,
                language,
                response.rawBody
            )
        }

        // Deliver the settings only while the manager still has a call and a listener
        val call = holder.call ?: return
        val listener = holder.listener ?: return
        listener.onCallStatusChanged(response.body, call)
    }
}
