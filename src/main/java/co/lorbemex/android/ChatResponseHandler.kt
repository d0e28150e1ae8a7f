package co.lorbemex.android

class ChatResponseHandler(val owner: CallRequestPresenter) :
    UseCaseHandler.ResponseListener {
    override fun onSuccess(o: Any) {
        // Any other result type throws ClassCastException here.
        val result = o as LookupUseCase.LookupResult
        // menuIndex is set before informIvrCall runs.
        owner.menuIndex = result.code
        owner.informIvrCall()
    }

    override fun onError() {
        owner.view.showConfirm(
            message = owner.context.getString(R.string.ujet_error_request)
        )
    }
}
