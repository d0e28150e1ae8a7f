/*
 * Forwards each MenuRoot result and each empty signal unchanged to a wrapped ResultCallback and
 * adds no logic of its own.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.MenuRoot;

public final class MenuRootCallback2 implements ResultCallback<MenuRoot> {

    /**
     * Raw type, so the results passed on get no compile-time type check.
     */
    public final ResultCallback callback;

    public MenuRootCallback2(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull MenuRoot result) {
        callback.onResult(result);
    }

    @Override
    public void onEmpty() {
        callback.onEmpty();
    }
}
