/*
 * Handles the channel menu load result: success stores the menu, shows the channels enabled for
 * the user and preselects one, while error clears recordingAskUser and shows the disabled-menu
 * error only if the view is attached.
 */
package co.lorbemex.android

internal class PresenterCallback(private val presenter: ChannelMenuPresenter2) : UseCase.ResultCallback<MenuRequest.MenuResult> {
    override fun onSuccess(menuResult: MenuRequest.MenuResult) {
        presenter.selectedMenu = menuResult.menu

        presenter.updateSingleChannel(presenter.selectedMenu)
        val channels = menuResult.menu.channels.getEnabledChannels(presenter.userInfo)
        presenter.showChannels(channels)
        // selectChannel runs only when ChannelSelector returns a non-null channel for the
        // preferred channel.
        ChannelSelector.selectChannel(channels, presenter.ujetContext.preferredChannel)?.let(presenter::selectChannel)
    }

    override fun onError() {
        presenter.recordingAskUser = false
        if (presenter.view.isAttached()) {
            presenter.view.showMenuDisabledError()
        }
    }
}
