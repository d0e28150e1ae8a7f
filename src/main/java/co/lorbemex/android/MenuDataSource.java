package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.MenuRoot;

/**
 * Stores and fetches menu roots per language code and direct access key, and the selected menu id
 * per key.
 */
public interface MenuDataSource {
    void fetchMenuRoot(@NonNull String language, String key, @NonNull ResultCallback<MenuRoot> callback);
    void saveMenuRoot(@NonNull String language, @NonNull MenuRoot menuRoot, String key);
    int getSelectedMenuId(String key);
    void saveSelectedMenuId(int menuId, String key);
    void clearMenuCache(String key);
}
