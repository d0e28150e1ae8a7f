/*
 * Applies a refreshed menu to the presenter; if the refresh fails, it shows an alert and restarts
 * the hosting activity with its own intent.
 */
package co.lorbemex.android

import android.widget.Toast
import co.lorbemex.android.clean.presentation.menu.MenuFragment

class MenuUpdateCallback(private val presenter: MenuPresenter2) : UseCase.ResultCallback<MenuUseCase.MenuResult> {

    override fun onSuccess(response: MenuUseCase.MenuResult) {
        presenter.selectedMenu = response.menu
        presenter.updateTitle()
        // With no children, the previous child menus stay in place and are not redrawn.
        presenter.selectedMenu?.children?.let {
            presenter.childMenus = it
            presenter.showSubMenus()
        }
    }

    override fun onError() {
        val fragment = presenter.view as MenuFragment
        if (!fragment.isAttached()) return

        fragment.activity?.let {
            Toast.makeText(it, R.string.ujet_menu_updated_alert, Toast.LENGTH_LONG)
                .show()
        }
        fragment.activity?.let {
            val intent = it.intent
            it.finish()
            // The intent is read before finish, so the relaunched screen starts from the same
            // intent.
            fragment.startActivity(intent)
        }
    }
}
