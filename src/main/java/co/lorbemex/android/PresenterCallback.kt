package co.lorbemex.android

internal class PresenterCallback(private val presenter: ChannelMenuPresenter2) : UseCase.ResultCallback<Any?> {
    override fun onSuccess(result: Any?) {
        // Throws ClassCastException if the use case returns anything other than a MenuResult.
        val menuResult = result as MenuRequest.MenuResult
        presenter.selectedMenu = menuResult.menu

        presenter.updateSingleChannel(presenter.selectedMenu)
        presenter.showChannels(menuResult.menu.channels)
        presenter.selectChannel(menuResult.menu.channelBuilder().build(presenter.userInfo))
    }

    override fun onError() {
        // This flag is reset even when the view is detached. Only the view calls depend on
        // attachment.
        presenter.recordingAskUser = false
        if (presenter.view.isAttached()) {
            presenter.view.showError()
            presenter.view.hideLoading()
        }
    }
}
