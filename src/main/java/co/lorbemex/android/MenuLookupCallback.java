/*
 * Resolves a menu by id from a menu root and falls back to the remote source when needed. A root
 * that contains the id passes the found menu to the wrapped callback. A root without it, or an
 * empty result, triggers repository.fetchMenuRoot with name and description as the profile id and
 * device token, and hands the fresh root to a MenuRepositoryCallback. That second callback does
 * not fetch again, so a miss causes at most one remote request.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuRoot;

public final class MenuLookupCallback implements ResultCallback {
    public final ResultCallback callback;
    public final MenuRepository2 repository;
    public final int level;
    public final String name;
    public final String description;

    public MenuLookupCallback(MenuRepository2 repository,
                              int level,
                              ResultCallback callback,
                              String name,
                              String description) {
        this.repository = repository;
        this.level = level;
        this.callback = callback;
        this.name = name;
        this.description = description;
    }

    @Override
    public final void onResult(@NonNull Object r) {
        MenuRoot root = (MenuRoot) r;
        // findMenu searches the whole tree, so the level id may belong to a nested child and not
        // only to a top-level menu.
        Menu menu = repository.findMenu(root.getMenus(), level);
        if (menu != null) {
            callback.onResult(menu);
        } else {
            repository.fetchMenuRoot(name, description,
                    new MenuRepositoryCallback(repository, level, callback, description));
        }
    }

    @Override
    public final void onEmpty() {
        repository.fetchMenuRoot(name, description,
                new MenuRepositoryCallback(repository, level, callback, description));
    }
}
