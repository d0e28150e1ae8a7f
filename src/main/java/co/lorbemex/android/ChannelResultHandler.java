package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.MenuRoot;

/**
 * Loads the menu once the language is known.
 */
public final class ChannelResultHandler implements LanguageManager.LanguageListener {

    public final MenuUseCase3 parent;
    public final MenuUseCase3.MenuRequest callback;

    /**
     * Constructor.
     * @param parent The parent use case.
     * @param callback The request.
     */
    public ChannelResultHandler(MenuUseCase3 parent, MenuUseCase3.MenuRequest callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void onLanguageChanged(String language) {
        MenuUseCase3 useCase = parent;
        MenuUseCase3.MenuRequest request = callback;
        // Set before branching, so a selected non-redirect request always reloads through the
        // repository.
        if (request.isSelected) {
            ((MenuRepository2) useCase.repository).cacheIsDirty = true;
        }
        // Redirects read the data source directly, whatever the dirty flag says, and wrap the
        // caller's callback.
        if (request.isRedirect) {
            Marker3 repository = useCase.repository;
            String target = request.target;
            ResultCallback<MenuRoot> loadCallback = useCase.rootCallback;
            ((MenuRepository2) repository).cache.fetchMenuRoot(language, target,
                    new MenuRootCallback2(loadCallback));
        } else {
            Marker3 repository = useCase.repository;
            String target = request.target;
            ResultCallback<MenuRoot> loadCallback = useCase.rootCallback;
            MenuRepository2 repositoryImpl = (MenuRepository2) repository;
            // A dirty cache goes through the repository; otherwise the cached copy is tried first,
            // with the language and target kept for MenuRootCallback.
            if (repositoryImpl.cacheIsDirty) {
                repositoryImpl.fetchMenuRoot(language, target, loadCallback);
            } else {
                repositoryImpl.cache.fetchMenuRoot(language, target,
                        new MenuRootCallback(repositoryImpl, loadCallback, language, target));
            }
        }
    }
}
