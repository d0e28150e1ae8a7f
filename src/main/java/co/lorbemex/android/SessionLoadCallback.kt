package co.lorbemex.android

internal class SessionLoadCallback(private val mSession: CallRequestPresenter) :
    UseCase.ResultCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        mSession.token = response.result.getPhoneNumber()
        mSession.hasToken = true
        mSession.tryStartCall()
    }

    /**
     * The configured fallback number, which may be null, stands in. hasToken is set on both
     * paths, so the session start is attempted either way.
     */
    override fun onError() {
        mSession.token = ServiceProvider.provideConfiguration()
        .fallbackPhoneNumber
        mSession.hasToken = true
        mSession.tryStartCall()
    }
}
