package co.lorbemex.android

/**
 * Callback for a channel menu request; only errors are handled.
 */
internal class RetryCallback(
    private val presenter: ChannelMenuPresenter2
) : UseCaseHandler.ResponseListener<RequestUseCase.EmptyResponse> {
    override fun onSuccess(response: RequestUseCase.EmptyResponse) {
        // Do nothing
    }

    override fun onError() {
        // No UI change once the view is inactive. Success needs no handling at all.
        if (presenter.view.isActive()) {
            presenter.view.hideProgress()
            presenter.view.showErrorMessage()
        }
    }
}
