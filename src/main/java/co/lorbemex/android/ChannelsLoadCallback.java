/*
 * Handles two results in turn. A menu result is stored on the presenter and starts a breadcrumb
 * request for that menu. That request reports back to this same callback, which then stores the
 * path.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

/**
 * Receives the email screen's selected menu, then its breadcrumb path, for the email presenter.
 */
public final class ChannelsLoadCallback implements UseCase.ResultCallback {

    public final MediaPickerPresenter presenter;

    public ChannelsLoadCallback(MediaPickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(Object result) {
        if (result instanceof MenuRequest.MenuResult) {
            Menu menu = ((MenuRequest.MenuResult) result).menu;
            // This flag is set before the null check, so a result without a menu still marks
            // loading as done but stores nothing and requests no path.
            presenter.photoLoaded = true;
            if (menu == null) return;
            presenter.selectedMenu = menu;
            presenter.menuId = menu.getId();
            presenter.appExecutors.executeWithCallback(presenter.settingsUseCase,
                    new MenuUseCase2.MenuParams(menu.getId(), presenter.ujetContext.token), this);
        } else if (result instanceof MenuUseCase2.BreadcrumbResult) {
            presenter.menuPath = ((MenuUseCase2.BreadcrumbResult) result).breadcrumb;
        }
    }

    @Override
    public final void onError() {
    }
}
