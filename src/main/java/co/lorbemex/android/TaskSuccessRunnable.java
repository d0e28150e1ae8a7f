package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

/**
 * Hands a finished download's result to its callback; posted to the main looper.
 */
public final class TaskSuccessRunnable implements Runnable {
    public final TaskCallback<String> listener;
    public final String result;

    public TaskSuccessRunnable(TaskCallback<String> listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        listener.onTaskSuccess(result);
    }
}
