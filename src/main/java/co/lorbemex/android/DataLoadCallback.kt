package co.lorbemex.android

internal class DataLoadCallback(private val mCaller: CallCreatePresenter) : UseCase.ResultCallback<GetPhoneNumberRequest.PhoneNumberResponse> {

    override fun onSuccess(response: GetPhoneNumberRequest.PhoneNumberResponse) {
        mCaller.savedPhoneNumber = response.phoneNumber
        mCaller.recordingPermissionAsked = true
        CallCreatePresenter.notifyIfReady(mCaller)
    }

    /**
     * The phone number keeps its previous value. recordingPermissionAsked is still set, so
     * notifyIfReady runs on both paths.
     */
    override fun onError() {
        mCaller.recordingPermissionAsked = true
        CallCreatePresenter.notifyIfReady(mCaller)
    }
}
