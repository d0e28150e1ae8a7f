/*
 * Maps a menu's child array to the filtered array to display.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

public interface MenuFilter {
    Menu[] filter(Menu[] children);
}
