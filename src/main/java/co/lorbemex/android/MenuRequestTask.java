package co.lorbemex.android;

/**
 * Loads the menu last selected under the request's direct access key once the language is known.
 */
public final class MenuRequestTask implements LanguageManager.LanguageListener {

    public final MenuRequest owner;
    public final MenuRequest.StringRequest request;

    public MenuRequestTask(MenuRequest owner, MenuRequest.StringRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onLanguageChanged(String language) {
        MenuRepository2 repository = (MenuRepository2) owner.chatRepository;
        String key = request.value;
        int menuId = repository.cache.getSelectedMenuId(key);
        if (menuId == 0) {
            // Nothing was selected under this key yet.
            owner.callback.onError();
            return;
        }
        repository.cache.fetchMenuRoot(language, key,
                new MenuLookupCallback(repository, menuId, new MenuLoadCallback3(owner), language, key));
    }
}
