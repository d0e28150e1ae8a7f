package co.lorbemex.android;

public final class SearchResultCallback implements LanguageManager.LanguageListener {

    public final MenuUseCase2 useCase;
    public final MenuUseCase2.MenuParams params;

    public SearchResultCallback(MenuUseCase2 useCase, MenuUseCase2.MenuParams params) {
        this.useCase = useCase;
        this.params = params;
    }

    @Override
    public final void onLanguageChanged(String languageCode) {
        // Runs once a language code is known.
        Marker3 dataSource = useCase.repository;
        String label = params.label;
        MenuLoadCallback callback = new MenuLoadCallback(useCase, params);
        // The cast assumes MenuRepository2, and any other repository throws. A dirty cache goes
        // straight to the remote fetch. Otherwise the local root is tried through
        // MenuRootCallback.
        MenuRepository2 repository = (MenuRepository2) dataSource;
        if (repository.cacheIsDirty) {
            repository.fetchMenuRoot(languageCode, label, callback);
        } else {
            repository.cache.fetchMenuRoot(languageCode, label,
                    new MenuRootCallback(repository, callback, languageCode, label));
        }
    }
}
