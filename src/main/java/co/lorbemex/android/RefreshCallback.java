/*
 * Updates the presenter's recordAskUser state after a menu refresh. Success passes the menu's
 * primary channel id to updateRecordAskUser, and an error sets recordAskUser to false.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class RefreshCallback implements UseCase.ResultCallback<MenuRequest.MenuResult> {

    public final MenuPresenter target;

    public RefreshCallback(MenuPresenter target) {
        this.target = target;
    }

    @Override
    public final void onSuccess(MenuRequest.MenuResult response) {
        // The menu must be non-null here.
        Menu menu = response.menu;
        target.updateRecordAskUser(menu.getPrimaryChannelId());
    }

    @Override
    public final void onError() {
        target.recordAskUser = false;
    }
}
