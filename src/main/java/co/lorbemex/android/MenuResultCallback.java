/*
 * Passes a menu lookup result to MenuUseCase's callback. A found menu has its children filtered by
 * the request's flags and is then reported as success; an empty result is reported as an error.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class MenuResultCallback implements ResultCallback {
    public final MenuUseCase useCase;
    public final MenuUseCase.MenuRequest request;

    public MenuResultCallback(MenuUseCase useCase, MenuUseCase.MenuRequest request) {
        this.useCase = useCase;
        this.request = request;
    }

    @Override
    public final void onResult(@NonNull Object result) {
        Menu menu = (Menu) result;
        // MenuRequest always sets filterFlags to 2, and createFilter turns bit 2 into a single
        // MenuFilterImpl pass.
        MenuFilter filter = MenuFilters.createFilter(request.filterFlags);
        // The menu is changed in place, so the MenuResult below carries the filtered children.
        menu.setChildren(filter.filter(menu.getChildren()));
        useCase.callback.onSuccess(new MenuUseCase.MenuResult(menu));
    }

    @Override
    public final void onEmpty() {
        useCase.callback.onError();
    }
}
