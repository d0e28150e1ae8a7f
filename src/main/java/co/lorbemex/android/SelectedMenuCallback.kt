package co.lorbemex.android

internal class SelectedMenuCallback(private val menuState: CallPresenter) : EmptyCallback() {

    public override fun onResponse(result: Any) {
        val menuResult = result as MenuRequest.MenuResult
        // Marked loaded even when menu is null, and singleChannel is then false.
        menuState.selectedMenuLoaded = true
        menuState.singleChannel = menuResult.menu?.let {
            val rootMenuItem = it
            val channels = rootMenuItem.channels
            val enabledChannels = channels.getEnabledChannels(null)
            // Single channel needs exactly one enabled channel and alwaysShowChannels off.
            enabledChannels.size == 1 && !ServiceProvider.provideConfiguration().alwaysShowChannels
        } ?: false
    }

    public override fun onError() {
        Logger3.logWarning("Couldn't get cached selected menu data")
    }
}
