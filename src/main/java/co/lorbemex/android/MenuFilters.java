package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

import java.util.ArrayList;
import java.util.List;

public final class MenuFilters {

    /**
     * Creates new {@link MenuFilter} instance for filtering
     * displayed menus. Resulting object depends on the passed
     * filter {@code flags}.
     */
    public static MenuFilter createFilter(int flags) {
        final List<MenuFilter> filters = new ArrayList<>();
        // Bit 2 enables MenuFilterImpl. With no bits set, the returned filter passes children
        // through unchanged.
        if ((flags & 2) > 0) {
            filters.add(new MenuFilterImpl());
        }
        return new TypeFilter(filters);
    }

    /** The filters chosen by the flags, applied in list order. */
    public static final class TypeFilter implements MenuFilter {
        private final List<MenuFilter> filters;

        TypeFilter(List<MenuFilter> filters) {
            this.filters = filters;
        }

        @Override
        public Menu[] filter(Menu[] children) {
            // Filters apply in list order, each one on the previous one's output.
            for (MenuFilter filter : filters) {
                children = filter.filter(children);
            }
            return children;
        }
    }
}
