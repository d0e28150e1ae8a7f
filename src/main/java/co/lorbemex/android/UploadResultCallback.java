/*
 * Language listener that loads a menu once the language code is known. A forceRoot request marks
 * the repository cache dirty first. With a dirty cache the menu loads straight from the
 * repository. Otherwise the local cache is asked for the menu root and a MenuLookupCallback
 * handles its answer. Either way, results reach a MenuResultCallback for the same use case and
 * request.
 */
package co.lorbemex.android;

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
        // Setting the flag here makes the check below take the direct load path for this request.
        if (menuRequest.forceRoot) {
            ((MenuRepository2) owner.repository).cacheIsDirty = true;
        }
        Marker3 menuRepository = owner.repository;
        int menuId = menuRequest.menuId;
        String menuKey = menuRequest.label;
        MenuResultCallback resultCallback = new MenuResultCallback(owner, menuRequest);
        // The menu repository must be a MenuRepository2, or this cast throws
        // ClassCastException.
        MenuRepository2 repositoryImpl = (MenuRepository2) menuRepository;
        // A dirty cache is bypassed; otherwise the local data is asked first
        if (repositoryImpl.cacheIsDirty) {
            repositoryImpl.loadMenu(menuId, code, menuKey, resultCallback);
        } else {
            repositoryImpl.cache.fetchMenuRoot(code, menuKey,
                    new MenuLookupCallback(repositoryImpl, menuId, resultCallback, code, menuKey));
        }
    }

}
