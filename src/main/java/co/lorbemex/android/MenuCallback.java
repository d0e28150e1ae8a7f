/*
 * Handles the menu load for a MenuPresenter. On success it checks only the first menu: a redirect
 * is handled as a contact option, and otherwise the whole response goes to onMenusLoaded. On error
 * it shows a load error on an attached view.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class MenuCallback implements UseCase.ResultCallback<MenuUseCase3.MenuResponse> {

    public final MenuPresenter presenter;

    public MenuCallback(MenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(MenuUseCase3.MenuResponse response) {
        // The response must contain at least one menu, or indexing throws.
        Menu menu = response.menus[0];
        if (null != menu.getRedirect()) {
            presenter.handleContactOption(menu, menu.getRedirect());
        } else {
            presenter.onMenusLoaded(response);
        }
    }

    @Override
    public void onError() {
        if (presenter.view.isAttached()) {
            presenter.view.showLoadError();
        }
    }
}
