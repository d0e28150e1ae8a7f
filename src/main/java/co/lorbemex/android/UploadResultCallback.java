package co.lorbemex.android;

/**
 * Reloads the menu for the new language code whenever the language changes.
 */
public final class UploadResultCallback implements LanguageManager.LanguageListener {

    public final MenuUseCase owner;
    public final MenuUseCase.MenuRequest request;

    public UploadResultCallback(MenuUseCase menuUseCase, MenuUseCase.MenuRequest menuRequest) {
        owner = menuUseCase;
        request = menuRequest;
    }

    @Override
    public final void onLanguageChanged(String code) {
        MenuUseCase owner = this.owner;
        MenuUseCase.MenuRequest menuRequest = request;
        // Marking the cache dirty before the check below forces the remote fetch for this request.
        // The flag is not reset here.
        if (menuRequest.invalidateCache) {
            ((MenuRepositoryImpl) owner.menuRepository).cacheIsDirty = true;
        }
        MenuRepository menuRepository = owner.menuRepository;
        int menuId = menuRequest.menuId;
        String menuKey = menuRequest.menuKey;
        MenuResultCallback resultCallback = new MenuResultCallback(owner, menuRequest);
        // The menu repository must be a MenuRepositoryImpl, or this cast throws
        // ClassCastException.
        MenuRepositoryImpl repositoryImpl = (MenuRepositoryImpl) menuRepository;
        // A dirty cache is bypassed; otherwise the local data is asked first
        if (repositoryImpl.cacheIsDirty) {
            repositoryImpl.fetchRemoteMenus(menuId, code, menuKey, resultCallback);
        } else {
            repositoryImpl.localDataSource.getMenus(code, menuKey,
                    new CachedMenuCallback(repositoryImpl, menuId, resultCallback, code, menuKey));
        }
    }

}
