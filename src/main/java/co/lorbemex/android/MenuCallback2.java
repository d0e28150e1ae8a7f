/*
 * Sets the media picker presenter's videoReady flag from a menu response; an error leaves the flag
 * unchanged.
 */
package co.lorbemex.android;

/**
 * Menu response callbacks
 */
public final class MenuCallback2 implements UseCase.UseCaseCallback<MenuUseCase3.MenuResponse> {
    public final MediaPickerPresenter presenter;

    public MenuCallback2(MediaPickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(MenuUseCase3.MenuResponse response) {
        // True only for a root response whose first menu is a leaf. An empty menus array gives
        // false without reading menus[0].
        final boolean isVideoReady = response.isRoot
                && response.menus.length > 0
                && response.menus[0].isLeaf();
        presenter.videoReady = isVideoReady;
    }

    @Override
    public final void onError() {

    }
}
