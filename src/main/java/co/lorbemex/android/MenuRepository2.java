/*
 * Menu repository over a cache and a remote MenuDataSource. loadMenu fetches the menu root from
 * the remote source and lets MenuRepositoryCallback pick the menu with the requested id.
 * fetchMenuRoot stores each non-empty remote root in the cache and clears cacheIsDirty before
 * passing the root on; an empty result passes through untouched. findMenu is the depth-first
 * search used to resolve ids.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuRoot;

import java.lang.ref.WeakReference;

public final class MenuRepository2 implements Marker3 {

    public static WeakReference<MenuRepository2> instanceRef;

    @NonNull public final MenuDataSource cache;
    @NonNull public final MenuDataSource remote;

    /**
     * Starts true and is set false only after a remote root arrives; an empty remote result leaves
     * it unchanged.
     */
    public boolean cacheIsDirty = true;

    public MenuRepository2(@NonNull MenuDataSource cache, @NonNull MenuDataSource remote) {
        this.cache = cache;
        this.remote = remote;
    }

    public final void loadMenu(final int id,
                        @NonNull final String profileId,
                        final String deviceToken,
                        @NonNull final ResultCallback<Menu> callback) {
        fetchMenuRoot(profileId, deviceToken, new MenuRepositoryCallback(this, id, callback, deviceToken));
    }

    //NOTE: loads the menu root from the remote source and saves it to the cache.
    public final void fetchMenuRoot(@NonNull final String profileId,
                                    final String deviceToken,
                                    @NonNull final ResultCallback<MenuRoot> callback) {
        remote.fetchMenuRoot(profileId, deviceToken, new ResultCallback() {
            @Override
            public final void onResult(@NonNull Object r) {
                MenuRoot root = (MenuRoot) r;
                cacheIsDirty = false;
                // The root is cached before the callback runs, so anything the callback does to
                // the cache afterwards, such as MenuRepositoryCallback clearing it on a miss,
                // happens after the save.
                cache.saveMenuRoot(profileId, root, deviceToken);
                callback.onResult(root);
            }

            @Override
            public final void onEmpty() {
                callback.onEmpty();
            }
        });
    }

    public final Menu findMenu(Menu[] menus, int id) {
        if (menus == null || menus.length == 0) {
            return null;
        }

        // The search is depth-first, parent before its children: for [A(1, children [B(3)]), C(3)]
        // and id 3, B is returned because A's subtree is searched before C.
        for (Menu menu : menus) {
            if (menu.getId() == id) {
                return menu;
            } else {
                Menu child = findMenu(menu.getChildren(), id);
                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }

}
