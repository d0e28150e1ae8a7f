package co.lorbemex.android

/**
 * With no IVR number in the session, the company's support number is dialed. Without one the
 * presenter reports the request error.
 */
internal class CompanyResponseCallback(private val presenter: CallRequestPresenter) :
    UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        presenter.token = response.result.phoneNumber
        presenter.hasToken = true
        presenter.tryStartCall()
    }

    override fun onError() {
        presenter.hasToken = true
        presenter.tryStartCall()
    }
}
