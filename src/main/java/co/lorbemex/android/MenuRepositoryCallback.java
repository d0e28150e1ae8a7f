/*
 * Final step of a menu lookup: picks the menu with the stored id from a fetched root and passes it
 * on. When the id is absent, the cache entry for description is cleared and the callback gets
 * onEmpty instead; no further fetch is made.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuRoot;

public final class MenuRepositoryCallback implements ResultCallback {

    public final MenuRepository2 repository;
    public final int level;
    public final ResultCallback callback;
    public final String description;

    public MenuRepositoryCallback(MenuRepository2 repository, int level, ResultCallback callback, String description) {
        this.repository = repository;
        this.level = level;
        this.callback = callback;
        this.description = description;
    }

    @Override
    public final void onEmpty() {
        callback.onEmpty();
    }

    @Override
    public final void onResult(@NonNull Object r) {
        MenuRoot root = (MenuRoot) r;
        Menu menu = repository.findMenu(root.getMenus(), level);
        if (menu != null) {
            callback.onResult(menu);
        } else {
            repository.cache.clearMenuCache(description);
            callback.onEmpty();
        }
    }

}
