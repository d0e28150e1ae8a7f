/*
 * A successful lookup stores its code as the presenter's menuId and fetches time slots. An error
 * shows a snackbar only while the view is attached.
 */
package co.lorbemex.android

internal class ResponseHandler(val presenter: TimeSlotsPresenter) :
    UseCase.ResultCallback<LookupUseCase.LookupResult> {

    override fun onSuccess(response: LookupUseCase.LookupResult) {
        presenter.menuId = response.code
        presenter.fetchTimeSlots()
    }

    override fun onError() {
        if (presenter.view.isAttached()) {
            presenter.view.showSnackbar()
        }
    }
}
