package co.lorbemex.android;

/**
 * Notified with the response once menus have loaded.
 */
public interface MenuListener {
    void onMenusLoaded(LoadMenusUseCase.MenuResponse menu);
}
