/*
 * Turns a menu load result into a breadcrumb path for the requested menu id and hands it to
 * MenuUseCase2.buildBreadcrumb.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuRoot;

import java.util.List;

public final class MenuLoadCallback implements ResultCallback {

    public final MenuUseCase2 menuPresenter;

    public final MenuUseCase2.MenuParams menuRequest;

    public MenuLoadCallback(MenuUseCase2 menuPresenter,
                            MenuUseCase2.MenuParams menuRequest) {
        this.menuPresenter = menuPresenter;
        this.menuRequest = menuRequest;
    }

    @Override
    public final void onEmpty() {
        // An empty result builds the breadcrumb from null rather than from a list.
        MenuUseCase2.buildBreadcrumb(menuPresenter, null);
    }

    @Override
    public final void onResult(@NonNull Object result) {
        // The result must be a MenuRoot; any other type throws ClassCastException.
        MenuRoot response = (MenuRoot) result;
        List<Menu> breadcrumb =
                menuPresenter.findMenuPath(response.getMenus(), menuRequest.menuId);
        MenuUseCase2.buildBreadcrumb(menuPresenter, breadcrumb);
    }
}
