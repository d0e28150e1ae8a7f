/*
 * Adapts a repository ResultCallback to the owner MenuRequest's use-case callback: a result is
 * cast to Menu and wrapped in MenuResult for onSuccess, and an empty reply becomes onError.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.Menu;

public final class MenuLoadCallback3 implements ResultCallback
{
    public final MenuRequest owner;

    public MenuLoadCallback3(MenuRequest owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onResult(@NonNull Object result)
    {
        // Raw ResultCallback delivers Object, so a non-Menu result fails here with
        // ClassCastException.
        Menu menu = (Menu) result;
        owner.callback.onSuccess(new MenuRequest.MenuResult(menu));
    }

    @Override
    public final void onEmpty()
    {
        owner.callback.onError();
    }
}
