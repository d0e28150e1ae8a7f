/*
 * Enables voice calls only for a root response whose first menu is a leaf; an empty menu list
 * disables them.
 */
package co.lorbemex.android

internal class MenuAvailabilityUpdater(private val target: MenuChannelLauncher) : Function1<MenuUseCase3.MenuResponse, Unit> {
    override fun invoke(response: MenuUseCase3.MenuResponse) {
        val isLeafMenu = response.isRoot && response.menus.getOrNull(0)?.isLeaf ?: false

        target.voiceCallEnabled = isLeafMenu
    }

}
