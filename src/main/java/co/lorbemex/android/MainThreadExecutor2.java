package co.lorbemex.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs use cases on a thread pool; results are posted to the main thread, where the callers touch
 * their views.
 */
public final class MainThreadExecutor2 implements RequestBus {

    @NonNull
    public final ThreadPoolExecutor executor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadExecutor2(@NonNull ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final <V extends UseCase.ResponseModel> void sendRequest(V response, UseCase.ResultCallback<V> callback) {
        mainHandler.post(() -> callback.onSuccess(response));
    }

    @Override
    public final <V extends UseCase.ResponseModel> void observe(UseCase.ResultCallback<V> callback) {
        mainHandler.post(callback::onError);
    }

    @Override
    public final void execute(Runnable task) {
        executor.execute(task);
    }
}
