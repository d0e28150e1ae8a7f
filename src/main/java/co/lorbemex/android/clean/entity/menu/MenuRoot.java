/*
 * Top of the menu tree, holding the top-level menus and a flag read from the "dap" key.
 */
package co.lorbemex.android.clean.entity.menu;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Root of the menu tree.
 */

public class MenuRoot {

    @SerializedName("menus")
    private Menu[] menus;
    @SerializedName("dap")
    private boolean isDirectAccess;

    public MenuRoot(Menu[] listMenu, boolean isDirect) {
        menus = listMenu;
        isDirectAccess = isDirect;
    }

    /**
     * Returns a new empty array on each call when menus is null, so callers can iterate without a
     * null check.
     */
    @NonNull
    public final Menu[] getMenus() {
        return menus == null ? new Menu[0] : menus;
    }

    public final boolean isDirectAccess() {
        return isDirectAccess;
    }

    @Keep
    public MenuRoot() {}
}
