/*
 * Prunes a menu tree, depth first. Children are filtered before their parent is judged, so a
 * parent whose children are all removed is removed too. A fresh array is returned with the
 * survivors in their input order, and each non-leaf menu's children are replaced in place.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import co.lorbemex.android.clean.entity.menu.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu filter
 * this will remove hidden menu or menu with no active children
 */
public final class MenuFilterImpl implements MenuFilter {
    @Override
    public final Menu[] filter(Menu[] menus) {
        // Null or empty input yields a new empty array; this also turns a non-leaf menu with null
        // children into one with no children, which is then dropped.
        if (menus == null || menus.length == 0) {
            return new Menu[0];
        }

        List<Menu> children = new ArrayList<>();
        for (Menu menu : menus) {
            if (!menu.isLeaf()) {
                Menu[] subMenus = menu.getChildren();
                subMenus = filter(subMenus);
                menu.setChildren(subMenus);
            }

            boolean show = !menu.isHidden() && !TextUtils.isEmpty(menu.getName());
            // Visible, named menus are kept only if they lead somewhere: a leaf needs a redirect
            // with an option or at least one channel, and a non-leaf needs at least one surviving
            // child. Example: a parent whose two leaf children are both hidden gets an empty child
            // array and is dropped.
            show = show && (menu.isLeaf()
                    ? (menu.getRedirect() != null && menu.getRedirect().hasOption())
                    || menu.getChannelList().size() > 0
                    : menu.getChildren().length > 0);
            if (show) {
                children.add(menu);
            }
        }

        return children.toArray(new Menu[children.size()]);
    }
}
