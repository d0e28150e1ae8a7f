/*
 * Turns a menu lookup result into the presenter's next step: showing a menu picker, following a
 * contact redirect, or starting or selecting a channel. Only the first menu drives the decision.
 * On success, when the view is attached, the next button is re-enabled and its indicator hidden,
 * even if the menu list was empty. Whether the lookup succeeds or fails, refreshMenus runs last.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.MenuContactOption
import co.lorbemex.android.clean.presentation.menu.MenuFragment

internal class MenuResponseListener constructor(
    private val presenter: MenuPresenter2
) : UseCase.ResultCallback<MenuUseCase3.MenuResponse> {

    override fun onSuccess(response: MenuUseCase3.MenuResponse) {
        val menus = response.menus

        if (menus.isNotEmpty()) {
            val menu: Menu = menus[0]
            presenter.selectedIsLeaf = response.isRoot && menu.isLeaf
            // At the root, the first menu's children are offered if it has any; otherwise the root
            // list itself is shown.
            if (response.isRoot) {
                if (menu.children.isNotEmpty())
                    presenter.showMenuPicker(menu.children)
                else
                    presenter.showMenuPicker(menus)
            } else {
                val contact: MenuContactOption? = menu.redirect

                if (menus.size > 1) {
                    presenter.showMenuPicker(menus)
                } else if (contact != null) {
                    presenter.handleContactOption(menu, contact)
                } else {
                    val channels = menu.channels.getEnabledChannels(presenter.menuFilter)

                    // When the attached view reports VoIP unavailable for the fallback sensitivity
                    // and fallback is on, channels is passed to substituteVoipChannel before its
                    // size is checked below.
                    if ((presenter.view as MenuFragment).isAttached &&
                        !(presenter.view as MenuFragment).isVoipAvailable(presenter.fallbackSensitivity)
                        && presenter.fallbackEnabled) {
                        presenter.substituteVoipChannel(channels)
                    }

                    if (channels.size == 1) {
                        presenter.selectChannel(menu, false)
                    } else if (channels.isEmpty()) {
                        presenter.showMenuPicker(menus)
                    } else {
                        // With several channels, the end user's preferred channel is tried first;
                        // if ChannelSelector returns none, the channel screen opens after the
                        // deflection check.
                        val selectedChannel = ChannelSelector.selectChannel(channels, presenter.ujetContext.preferredChannel)
                        if (selectedChannel != null) {
                            presenter.updateRecordingFlag(menu.primaryChannelId)
                            presenter.presenterHelper.startChannel(menu, selectedChannel)
                        } else {
                            presenter.checkDeflectionThen(menu, Runnable { (presenter.view as MenuFragment).openChannel() })
                        }
                    }
                }
            }
        }

        if ((presenter.view as MenuFragment).isAttached) {
            val view = presenter.view as MenuFragment
            view.nextButton?.isEnabled = true
            view.nextButton?.setIndicatorVisible(false)
        }

        presenter.refreshMenus()
    }

    override fun onError() {
        presenter.refreshMenus()
    }

}
