/*
 * Stores a successful lookup's code as the presenter's menu index, then informs the IVR call; a
 * failure shows the request-error confirm.
 */
package co.lorbemex.android

internal class ChatResponseHandler(val owner: CallRequestPresenter) :
    UseCaseHandler.ResponseListener<LookupUseCase.LookupResult> {
    override fun onSuccess(result: LookupUseCase.LookupResult) {
        owner.menuIndex = result.code
        owner.informIvrCall()
    }

    override fun onError() {
        owner.view.showConfirm(null, owner.context.getString(R.string.ujet_error_request), null, null)
    }
}
