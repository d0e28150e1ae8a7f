package co.lorbemex.android

internal class DataLoadCallback(private val mCaller: CallCreatePresenter) : UseCase.ResultCallback<PhoneNumberResponse> {

    override fun onSuccess(response: PhoneNumberResponse) {
        mCaller.mClavePhoneNumber = response.phoneNumber
        mCaller.hasRecordingPermission = true
        CallCreatePresenter.notifyIf(mCaller)
    }

    /**
     * The phone number keeps its previous value. hasRecordingPermission is still set, so notifyIf
     * runs on both paths.
     */
    override fun onError() {
        mCaller.hasRecordingPermission = true
        CallCreatePresenter.notifyIf(mCaller)
    }
}
