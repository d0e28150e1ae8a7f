package co.lorbemex.android

class StateLoadCallback(val presenter: CallCreatePresenter) : UseCaseHandler.ResultCallback<GetEndUser.EndUserResult> {
    /**
     * Both paths set the permission flag and call notifyIfReady, so creation proceeds even without
     * an end user. Only success sets fallbackPhoneNumber.
     */
    override fun onSuccess(o: GetEndUser.EndUserResult) {
        val endUserResult = o as GetEndUser.EndUserResult
        presenter.fallbackPhoneNumber = endUserResult.endUser.phoneNumber
        presenter.recordingPermissionGranted = true
        CallCreatePresenter.notifyIfReady(presenter)
    }

    override fun onError() {
        presenter.recordingPermissionGranted = true
        CallCreatePresenter.notifyIfReady(presenter)
    }

}
