/*
 * Sets recordingPermissionGranted on the presenter and calls notifyIfReady on both success and
 * error. Only success also copies the end user's phone number into fallbackPhoneNumber.
 */
package co.lorbemex.android

internal class StateLoadCallback(val presenter: CallCreatePresenter) : UseCaseHandler.ResultCallback<EndUserLoader.EndUserResult> {
    override fun onSuccess(o: EndUserLoader.EndUserResult) {
        val endUserResult = o
        presenter.fallbackPhoneNumber = endUserResult.endUser.phoneNumber
        presenter.recordingPermissionGranted = true
        CallCreatePresenter.notifyIfReady(presenter)
    }

    override fun onError() {
        presenter.recordingPermissionGranted = true
        CallCreatePresenter.notifyIfReady(presenter)
    }

}
