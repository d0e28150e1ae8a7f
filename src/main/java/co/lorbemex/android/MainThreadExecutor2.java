package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs use cases on a thread pool; results are delivered on the thread that produced them (the
 * TaskExecutor hands them on to the main thread where asked).
 */
public final class MainThreadExecutor2 implements RequestBus {

    @NonNull
    public final ThreadPoolExecutor executor;

    public MainThreadExecutor2(@NonNull ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final <V extends UseCase.ResponseModel> void sendRequest(V response, UseCase.ResultCallback<V> callback) {
        callback.onSuccess(response);
    }

    @Override
    public final <V extends UseCase.ResponseModel> void observe(UseCase.ResultCallback<V> callback) {
        callback.onError();
    }

    @Override
    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
