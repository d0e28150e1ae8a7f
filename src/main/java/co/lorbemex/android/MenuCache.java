/*
 * Caches a menu tree as serialized text in SharedPreferences, split into two stores. An empty key
 * selects the premade store; a non-empty key selects the dap store, which also records that key.
 * Each store keeps one menu together with the language it was saved for, plus the key in the dap
 * store. fetchMenuRoot hands the menu back only when these match exactly and otherwise calls
 * onEmpty. The selected menu id is also kept per store.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.MenuRoot;
import co.lorbemex.android.commons.libs.uson.Serializer;

import java.lang.ref.WeakReference;

/**
 * Class for caching menu
 */
public final class MenuCache implements MenuDataSource {

    /**
     * Singleton.
     */
    public static WeakReference<MenuCache> instanceRef;

    /**
     * The shared preference for the premade menu.
     */
    @NonNull
    public final SharedPreferences menuPrefs;

    /**
     * The shared preference for the dap menu.
     */
    @NonNull
    public final SharedPreferences dapMenuPrefs;

    /**
     * Serializer
     */
    @NonNull
    public final Serializer serializer;

    /**
     * Constructor of the menu cache.
     *
     * @param context    The application context.
     * @param serializer the serializer.
     */
    public MenuCache(@NonNull Context context, @NonNull Serializer serializer) {

        menuPrefs = context.getSharedPreferences("co.lorbemex.android.data.menu",
                Context.MODE_PRIVATE);

        dapMenuPrefs = context.getSharedPreferences("co.lorbemex.android.data.dap_menu",
                Context.MODE_PRIVATE);

        this.serializer = serializer;
    }

    @Override
    public final int getSelectedMenuId(String key) {
        // For example, a null or "" key reads menuPrefs and "k1" reads dapMenuPrefs. The value is
        // 0 when nothing has been saved.
        SharedPreferences sp = TextUtils.isEmpty(key) ? menuPrefs : dapMenuPrefs;
        return sp.getInt("selected_menu_id", 0);
    }

    @Override
    public final void saveSelectedMenuId(int menuId, String key) {
        SharedPreferences sp = TextUtils.isEmpty(key) ? menuPrefs : dapMenuPrefs;
        sp.edit().putInt("selected_menu_id", menuId).apply();
    }

    /**
     * Clears the dap menu cache if key matches.
     */
    @Override
    public final void clearMenuCache(String key) {

        String savedKey = dapMenuPrefs.getString("key", "");
        // Only the dap store is cleared, and only when a non-empty key equals the saved one.
        // Clearing drops the menu, language, key and selected menu id together.
        if (!TextUtils.isEmpty(key) && key.equals(savedKey)) {
            dapMenuPrefs.edit().clear().apply();
        }
    }

    @Override
    public final void fetchMenuRoot(@NonNull String language, String key, @NonNull ResultCallback<MenuRoot> callback) {
        if (TextUtils.isEmpty(key)) {
            String lang = menuPrefs.getString("lang", "");
            // The menu is only cached for last visited locale
            if (lang.equals(language)) {
                loadMenuFromPrefs(menuPrefs, callback);
            } else {
                callback.onEmpty();
            }
        } else {
            String lang = dapMenuPrefs.getString("lang", "");
            String cachedKey = dapMenuPrefs.getString("key", "");
            // The menu is only cached for last visited locale and key
            if (lang.equals(language) && cachedKey.equals(key)) {
                loadMenuFromPrefs(dapMenuPrefs, callback);
            } else {
                callback.onEmpty();
            }
        }
    }

    public final void loadMenuFromPrefs(SharedPreferences prefs, @NonNull ResultCallback<MenuRoot> callback) {
        String menuRootJson = prefs.getString("menu_root", null);
        MenuRoot menuRoot = serializer.deserialize(menuRootJson, MenuRoot.class);
        // A null result from the serializer is reported as onEmpty, so callers handle it like any
        // other cache miss.
        if (menuRoot != null) {
            callback.onResult(menuRoot);
        } else {
            callback.onEmpty();
        }
    }

    @Override
    public final void saveMenuRoot(@NonNull String language, @NonNull MenuRoot menuRoot, String key) {

        String str = serializer.serialize(menuRoot, MenuRoot.class);

        // Each save overwrites the previous entry in that store, so each store holds a single
        // menu. The dap store also records the key so that fetch and clear can match against it.
        if (TextUtils.isEmpty(key)) {
            menuPrefs.edit().putString("menu_root", str)
                    .putString("lang", language).apply();
        } else {
            dapMenuPrefs.edit().putString("menu_root", str)
                    .putString("lang", language)
                    .putString("key", key).apply();
        }
    }
}
