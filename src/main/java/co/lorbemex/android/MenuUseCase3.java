/*
 * Loads menus for a MenuRequest and filters them by the request's type. execute registers a
 * ChannelResultHandler holding the request on the LanguageManager, and rootCallback turns a
 * MenuRoot into a MenuResponse for the use case callback. For direct-access roots only the first
 * menu's children are filtered, in place; otherwise the top-level menus are filtered. An empty
 * result reports an error instead.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuRoot;

public final class MenuUseCase3 extends UseCase<UseCase.RequestModel, MenuUseCase3.MenuResponse> {

    @NonNull
    public final Marker3 repository;

    @NonNull
    public final LanguageManager executor;

    public MenuUseCase3(@NonNull Marker3 repository, @NonNull LanguageManager executor) {
        this.repository = repository;
        this.executor = executor;
    }

    @Override
    public final void execute(UseCase.RequestModel requestModel) {
        // Any request that is not a MenuRequest fails here with a ClassCastException.
        MenuRequest request = (MenuRequest) requestModel;
        executor.setListener(new ChannelResultHandler(this, request));
    }

    public static final class MenuRequest implements RequestModel {

        public final String target;

        public final boolean isRedirect;

        public final boolean isSelected;

        public final int type;

        /**
         * forSelection gives isRedirect false and isSelected true; forRedirect gives the reverse,
         * and both keep the target.
         */
        public static MenuRequest forSelection(String target) {
            return new MenuRequest(false, target, true);
        }

        public static MenuRequest forRedirect(String target) {
            return new MenuRequest(true, target, false);
        }

        public MenuRequest(boolean isRedirect, String target, boolean isSelected) {
            this.isRedirect = isRedirect;
            this.target = target;
            // Type is always 2, whatever the flags, so rootCallback builds its filter from type 2
            // for these requests.
            this.type = 2;
            this.isSelected = isSelected;
        }
    }

    public static final class MenuResponse implements ResponseModel {

        @NonNull
        public final Menu[] menus;

        public final boolean isRoot;

        public MenuResponse(@NonNull Menu[] menus, boolean isRoot) {
            this.menus = menus;
            this.isRoot = isRoot;
        }
    }

    public co.lorbemex.android.ResultCallback<MenuRoot> rootCallback = new co.lorbemex.android.ResultCallback<MenuRoot>() {
        @Override
        public void onResult(@NonNull MenuRoot result) {
            MenuFilter menuFilter = MenuFilters.createFilter(((MenuRequest) request).type);
            Menu[] menus;
            if (result.isDirectAccess()) {
                // With an empty menu array nothing is filtered and the empty array is returned as
                // is.
                if (result.getMenus().length > 0) {
                    Menu menu = result.getMenus()[0];
                    Menu[] children = menu.getChildren();
                    // Assumes createFilter returns a TypeFilter; any other filter type throws a
                    // ClassCastException on this cast.
                    children = ((MenuFilters.TypeFilter) menuFilter).filter(children);
                    menu.setChildren(children); //We have changed initial object.
                }
                menus = result.getMenus();
            } else {
                Menu[] allMenus = result.getMenus();
                menus = ((MenuFilters.TypeFilter) menuFilter).filter(allMenus);
            }

            // isRoot carries the root's direct-access flag, so callers know whether the first menu
            // holds the filtered children.
            callback.onSuccess(new MenuResponse(menus, result.isDirectAccess()));
        }

        @Override
        public void onEmpty() {
            callback.onError();
        }
    };
}
