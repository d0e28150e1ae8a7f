package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.MenuRoot;

/**
 * Stores and fetches menu roots per language code and provider name, and maps menu names to ids.
 */
public interface MenuDataSource {
    void storeMenuRoot(@NonNull String languageCode, @NonNull MenuRoot menuRoot, String providerName);
    void fetchMenuRoot(@NonNull String languageCode, String providerName, @NonNull ResultCallback<MenuRoot> callback);
    void selectMenu(String language);
    void storeMenuName(int menuId, String name);
    int resolveMenuId(String name);
}
