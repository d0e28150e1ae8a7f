package co.lorbemex.android

internal class SessionLoadCallback(private val mSession: CallRequestPresenter) :
    UseCase.ResultCallback<ResultPayload> {
    override fun onSuccess(response: ResultPayload) {
        mSession.mToken = response.result.getPhoneNumber()
        mSession.mPhoneNumberOk = true
        mSession.tryToStartSession()
    }

    /**
     * The configured fallback number, which may be null, stands in. mPhoneNumberOk is set on both
     * paths, so the session start is attempted either way.
     */
    override fun onError() {
        mSession.mToken = ServiceProvider.provideConfiguration()
        .fallbackPhoneNumber
        mSession.mPhoneNumberOk = true
        mSession.tryToStartSession()
    }
}
