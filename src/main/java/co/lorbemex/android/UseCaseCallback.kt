package co.lorbemex.android

class UseCaseCallback(private val presenter: MenuPresenter2) : UseCase.ResultCallback<MenuRequest.MenuResult> {
    /**
     * The selected state is updated before VoIP channels are substituted. On error only the
     * pending flag is cleared.
     */
    override fun onSuccess(response: MenuRequest.MenuResult) {
        presenter.updateSelectedState(response.menu)
        presenter.substituteVoipChannel(response.menu.getChannels().getEnabledChannels(presenter.menuFilter))
    }

    override fun onError() {
        presenter.pending = false
    }
}
