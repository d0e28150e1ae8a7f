package co.lorbemex.android.common;

/**
 * The result of a background task: its value, or a failure without a cause.
 */
public interface TaskCallback<T> {
    void onTaskSuccess(T result);

    void onTaskFailure();
}
