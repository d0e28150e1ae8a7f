package co.lorbemex.android;

public final class TaskSuccessRunnable implements Runnable {
    public final HttpCallback task;

    public TaskSuccessRunnable(HttpCallback task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Reads task.result when run, not when constructed.
        task.listener.onTaskSuccess(task.result);
    }
}
