/*
 * Sets the presenter's rootMenuIsLeaf from cached menu data. It is true only for a root response
 * whose first menu is a leaf. Errors are only logged, leaving the flag unchanged.
 */
package co.lorbemex.android

internal class RootMenuCallback(private val menuState: PsaPresenter) : EmptyCallback<MenuUseCase3.MenuResponse>() {
    public override fun onSuccess(result: MenuUseCase3.MenuResponse) {
        val menuResult = result
        // The isNotEmpty check keeps menus[0] from being read on an empty list.
        menuState.rootMenuIsLeaf = menuResult.isRoot && menuResult.menus.isNotEmpty() && menuResult.menus[0].isLeaf
    }

    public override fun onError() {
        Logger3.logWarning("Couldn't get cached root menu data")
    }
}
