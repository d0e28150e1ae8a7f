/*
 * Applies a loaded menu response to the menu presenter. A root response opens its first menu, or
 * shows a disabled dialog when it is empty; a child response replaces and shows the sub-menus. A
 * failure while the view is attached shows a server-error toast and closes the menu screen.
 */
package co.lorbemex.android

import android.widget.Toast
import co.lorbemex.android.clean.presentation.menu.MenuFragment

class MenuLoadCallback2(private val presenter: MenuPresenter2) : UseCase.ResultCallback<MenuUseCase3.MenuResponse> {
    override fun onSuccess(response: MenuUseCase3.MenuResponse) {
        val menus = response.menus
        if (response.isRoot) {
            if (menus.isNotEmpty()) {
                // Only the first root menu is opened; any further root menus are ignored.
                presenter.openDapMenu(menus[0])
            } else if ((presenter.view as MenuFragment).isAttached()) {
                (presenter.view as MenuFragment).showDisabledDialog()
            }
        } else {
            presenter.childMenus = menus
            presenter.showSubMenus()
        }

        // This runs after either branch, and only when a company is already held by the presenter.
        if (presenter.menuFilter != null) {
            // Runs the presenter's getCompany use case with StateChange(true), and
            // FaqNavigationCallback receives its result.
            presenter.useCaseHandler.executeWithCallback(
                presenter.getCompany, StateChangeHandler.StateChange(true),
                FaqNavigationCallback(
                    presenter
                )
            )
        }
    }

    override fun onError() {
        if ((presenter.view as MenuFragment).isAttached()) {
            val fragment = presenter.view as MenuFragment
            val message = fragment.getString(R.string.ujet_error_server)
            val activity = fragment.activity

            if ((activity != null) && fragment.isAttached()) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }

            (presenter.view as MenuFragment).finish()
        }
    }
}
