/*
 * The fallback fetch is handed the wrapped callback, not this wrapper. Its result, or a second
 * empty answer, therefore goes straight to the caller, and this class makes no further fetch.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.MenuRoot;

/**
 * Forwards a found menu root to the callback, otherwise asks the menu repository for it.
 */
public final class MenuRootCallback implements ResultCallback<MenuRoot> {

    /**
     * Both lookups report to the same callback, and which source answered is not passed on.
     */
    public final MenuRepository2 menuRepository;
    public final ResultCallback<MenuRoot> callback;

    public final String menuId;
    public final String menuName;

    public MenuRootCallback(MenuRepository2 menuRepository,
                            ResultCallback<MenuRoot> callback,
                            String menuId, String menuName) {
        this.menuRepository = menuRepository;
        this.callback = callback;
        this.menuId = menuId;
        this.menuName = menuName;
    }

    @Override
    public final void onResult(@NonNull MenuRoot menuRoot) {
        callback.onResult(menuRoot);
    }

    @Override
    public final void onEmpty() {
        menuRepository.fetchMenuRoot(menuId, menuName, callback);
    }
}
