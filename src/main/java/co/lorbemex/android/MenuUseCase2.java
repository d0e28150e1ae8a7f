package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Use case to get the menu search result
 */
public final class MenuUseCase2 extends UseCase<MenuUseCase2.MenuParams, MenuUseCase2.BreadcrumbResult> {
    public final Marker3 repository;
    public final LanguageManager dispatcher;

    /**
     * Constructor.
     * @param repository The menu repository.
     * @param dispatcher The locale dispatcher.
     */
    public MenuUseCase2(@NonNull Marker3 repository, @NonNull LanguageManager dispatcher) {
        this.repository = repository;
        this.dispatcher = dispatcher;
    }

    /**
     * Finds the path from the menu with the given ID up to the top level menu.
     * @return The path, or null if the menu is not found.
     */
    public final List<Menu> findMenuPath(Menu[] menus, int menuId) {
        // A null or empty array ends this branch of the recursion.
        if (menus == null || menus.length == 0) return null;

        // Depth-first search in array order, so the first match found wins.
        for (Menu menu : menus) {
            if (menu.getId() == menuId) {
                // The path is built leaf-first: searching C under A > B gives [C, B, A], root
                // last.
                ArrayList<Menu> path = new ArrayList<>();
                path.add(menu);
                return path;
            }
            List<Menu> path = findMenuPath(menu.getChildren(), menuId);
            if (path != null) {
                path.add(menu);
                return path;
            }
        }
        return null;
    }

    /**
     * Reports onError for a null or empty path. Otherwise it joins the names root-first, so [C, B,
     * A] gives "A / B / C".
     */
    public static void buildBreadcrumb(MenuUseCase2 useCase, final List<Menu> result) {
        if (result == null || result.size() == 0) {
            // not found
            useCase.callback.onError();
        } else {
            ArrayList<String> tmp = new ArrayList<>();
            // Reverses the leaf-first path from findMenuPath.
            for (int i = result.size() - 1; i >= 0; --i) {
                tmp.add(result.get(i).getName());
            }
            Menu[] menus = result.toArray(new Menu[result.size()]);
            // Join the names with " / ", skipping null names
            Iterator<String> iterator = tmp.iterator();
            final String breadcrumb;
            if (iterator == null) {
                breadcrumb = null;
            } else if (iterator.hasNext()) {
                String first = iterator.next();
                if (iterator.hasNext()) {
                    StringBuilder builder = new StringBuilder(256);
                    // A null name becomes an empty segment, so [null, "B"] gives " / B".
                    if (first != null) {
                        builder.append(first);
                    }
                    while (iterator.hasNext()) {
                        builder.append(" / ");
                        String next = iterator.next();
                        if (next != null) {
                            builder.append(next);
                        }
                    }
                    breadcrumb = builder.toString();
                } else if (first != null) {
                    breadcrumb = first;
                } else {
                    // A single null name yields "", never null.
                    breadcrumb = "";
                }
            } else {
                breadcrumb = "";
            }
            useCase.callback.onSuccess(new BreadcrumbResult(breadcrumb));
        }
    }

    @Override
    public final void execute(final MenuParams parameters) {
        // The search starts only once the dispatcher reports a language, through
        // SearchResultCallback.
        dispatcher.setListener(new SearchResultCallback(this, parameters));
    }


    /**
     * Request model for menu search.
     */
    public static final class MenuParams implements UseCase.RequestModel {
        public final int menuId;
        public final String label;

        /**
         * Constructor.
         * @param menuId The ID of the menu to search.
         * @param label The label of the menu.
         */
        public MenuParams(int menuId, String label) {
            this.menuId = menuId;
            this.label = label;
        }
    }

    /**
     * Response model for menu search.
     */
    public static final class BreadcrumbResult implements UseCase.ResponseModel {
        /**
         * The breadcrumb title from the root menu.
         */
        public final String breadcrumb;

        /**
         * The constructor.
         * @param breadcrumb The breadcrumb title from the root menu.
         */
        public BreadcrumbResult(String breadcrumb) {
            this.breadcrumb = breadcrumb;
        }
    }
}
