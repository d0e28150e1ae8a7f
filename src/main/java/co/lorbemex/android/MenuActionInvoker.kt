/*
 * Starts email support for a menu entry, using the enhanced flow when the presenter's
 * smartActionEnabled is set. Note that the two delegate calls take menuName and menu.name in
 * swapped order.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.Menu

class MenuActionInvoker internal constructor(
    private val presenter: MenuChannelLauncher,
    private val menuId: String,
    private val menuName: String?,
    private val menu: Menu
) : Function0<Unit> {

    override fun invoke() {
        if (presenter.smartActionEnabled) {
            presenter.delegate.startEnhancedEmailSupport(menuId, menuName, menu.name)
        } else {
            presenter.delegate.startEmailSupportForPath(menuId, menu.name, menuName)
        }
    }

}
