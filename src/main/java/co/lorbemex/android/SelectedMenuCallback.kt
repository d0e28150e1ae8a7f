/*
 * Updates the presenter from cached selected-menu data. It marks the menu as loaded, and sets
 * singleChannel when exactly one channel is enabled and the configuration does not enable showing
 * a single channel. Errors are only logged.
 */
package co.lorbemex.android

internal class SelectedMenuCallback(private val menuState: PsaPresenter) : EmptyCallback<MenuRequest.MenuResult>() {

    public override fun onSuccess(result: MenuRequest.MenuResult) {
        val menuResult = result
        menuState.selectedMenuLoaded = true
        // A null menu gives false, and so do two enabled channels.
        menuState.singleChannel = menuResult.menu?.let {
            val rootMenuItem = it
            val channels = rootMenuItem.channels
            val enabledChannels = channels.getEnabledChannels(null)
            enabledChannels.size == 1 && !ServiceProvider.provideConfiguration().isShowSingleChannelEnabled
        } ?: false
    }

    public override fun onError() {
        Logger3.logWarning("Couldn't get cached selected menu data")
    }
}
