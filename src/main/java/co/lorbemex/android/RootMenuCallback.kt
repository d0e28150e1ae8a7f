package co.lorbemex.android

internal class RootMenuCallback(private val menuState: CallPresenter) : EmptyCallback() {
    public override fun onResponse(result: Any) {
        val menuResult = result as MenuUseCase3.MenuResponse
        // True only for a root result whose first menu is a leaf. An empty list gives false.
        menuState.rootMenuIsLeaf = menuResult.isRoot && menuResult.menus.isNotEmpty() && menuResult.menus[0].isLeaf
    }

    public override fun onError() {
        Logger3.logWarning("Couldn't get cached root menu data")
    }
}
