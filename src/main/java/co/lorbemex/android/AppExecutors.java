/*
 * Bundles a three-thread background pool with an executor that posts tasks to the Android main
 * thread.
 */
package co.lorbemex.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a background thread pool and an executor that posts to the main thread.
 */
public final class AppExecutors {

    public static AppExecutors instance;

    public final ExecutorService backgroundExecutor;
    public final MainThreadExecutor mainExecutor;

    public AppExecutors() {
        Executors.newSingleThreadExecutor();
        backgroundExecutor = Executors.newFixedThreadPool(3);
        mainExecutor = new MainThreadExecutor();
    }

    public static final class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void execute(@NonNull Runnable command) {
            // Post returns at once, and the task runs later on the main looper in posting order,
            // even when called from the main thread.
            handler.post(command);
        }
    }
}
