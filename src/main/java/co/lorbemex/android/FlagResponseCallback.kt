package co.lorbemex.android

class FlagResponseCallback(val owner: MenuPresenter2) :
    UseCaseHandler.ResponseListener {
    override fun onSuccess(o: Any) {
        val menuResult = o as MenuFlagUseCase.MenuResponse
        owner.isRoot = menuResult.isRoot
    }

    override fun onError() {
        // A failed lookup is treated as not root.
        owner.isRoot = false
    }
}
