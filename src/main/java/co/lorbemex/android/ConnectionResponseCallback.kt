package co.lorbemex.android

internal class ConnectionResponseCallback internal constructor(private val owner: ChannelMenuPresenter2) :
    UseCase.ResultCallback<ResultPayload> {

    /**
     * Success replaces userInfo and both flags from the same result.
     */
    override fun onSuccess(response: ResultPayload) {
        owner.userInfo = response.result
        owner.isActive = response.result.isActive()
        owner.isFallbackEnabled = response.result.isFallbackEnabled()
    }

    override fun onError() {
        // Only userInfo is cleared; isActive and isFallbackEnabled keep their earlier values.
        owner.userInfo = null
    }
}
