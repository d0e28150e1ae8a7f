/*
 * Hands every result and every empty signal unchanged to the wrapped callback and adds no behavior
 * of its own.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ResultForwarder implements ResultCallback {

    public final ResultCallback callback;

    public ResultForwarder(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onEmpty() {
        callback.onEmpty();
    }

    @Override
    public final void onResult(@NonNull Object result) {
        callback.onResult(result);
    }
}
