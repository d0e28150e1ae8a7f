/*
 * Loads a menu for a request. execute does no fetching itself: it registers an
 * UploadResultCallback carrying the request on the language manager, and the work goes on from
 * that listener. The result comes back wrapped in MenuResult through the use case's callback.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class MenuUseCase extends UseCase<UseCase.RequestModel, MenuUseCase.MenuResult> {

    public final LanguageManager languageManager;
    public final Marker3 repository;

    public MenuUseCase(@NonNull Marker3 repository,
                       @NonNull LanguageManager languageManager) {
        this.repository = repository;
        this.languageManager = languageManager;
    }

    @Override
    public final void execute(RequestModel requestModel) {
        // The cast means any request model other than MenuRequest throws ClassCastException.
        final MenuRequest request = (MenuRequest) requestModel;

        languageManager.setListener(new UploadResultCallback(this, request));
    }

    public static final class MenuRequest implements UseCase.RequestModel {
        public final String label;
        public final int filterFlags;
        public final int menuId;
        public final boolean forceRoot;

        public MenuRequest(int menuId, String label, boolean forceRoot) {
            // Filter flags are fixed at 2 for every request, because the constructor takes no
            // flags argument.
            this.filterFlags = 2;
            this.menuId = menuId;
            this.label = label;
            this.forceRoot = forceRoot;
        }
    }

    public static final class MenuResult implements UseCase.ResponseModel {
        public final Menu menu;

        public MenuResult(Menu menu) {
            this.menu = menu;
        }
    }
}
