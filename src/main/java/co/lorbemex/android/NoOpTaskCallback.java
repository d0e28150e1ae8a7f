package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

/**
* A {@link TaskCallback} that ignores both outcomes of a task.
*
*/
public final class NoOpTaskCallback<T> implements TaskCallback<T> {

    @Override
    public final void onTaskSuccess(final T result) {
        // No-op
    }

    @Override
    public final void onTaskFailure() {
        // No-op
    }

}
