package co.lorbemex.android;

public final class SearchResultCallback implements LanguageManager.LanguageListener {

    public final MenuRootUseCase useCase;
    public final MenuRootUseCase.MenuParams params;

    public SearchResultCallback(MenuRootUseCase useCase, MenuRootUseCase.MenuParams params) {
        this.useCase = useCase;
        this.params = params;
    }

    @Override
    public final void onLanguageChanged(String languageCode) {
        // Runs once a language code is known.
        MenuRepository dataSource = useCase.repository;
        String label = params.label;
        MenuLoadCallback callback = new MenuLoadCallback(useCase, params);
        // The cast assumes MenuRepositoryImpl, and any other repository throws. A dirty cache goes
        // straight to the remote fetch. Otherwise the local root is tried through
        // LocalMenuRootCallback.
        MenuRepositoryImpl repository = (MenuRepositoryImpl) dataSource;
        if (repository.cacheIsDirty) {
            repository.fetchRemoteMenuRoot(languageCode, label, callback);
        } else {
            repository.localDataSource.fetchMenuRoot(languageCode, label,
                    new LocalMenuRootCallback(repository, callback, languageCode, label));
        }
    }
}
