/*
 * Delivers work and use-case callbacks on Android's main thread. Each entry point runs inline when
 * called on the main looper, and otherwise posts a small Runnable wrapper to a Handler bound to
 * that looper. sendRequest passes a response to onSuccess, observe signals onError, and execute
 * runs an arbitrary Runnable. Inline delivery completes before the call returns, while posted
 * delivery runs on a later turn of the message loop.
 */
package co.lorbemex.android;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements RequestBus {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final <V extends UseCase.ResponseModel> void sendRequest(final V responseModel, final UseCase.ResultCallback<V> callback) {
        // Comparing loopers detects the main thread; running inline there avoids a needless delay
        // from posting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onSuccess(responseModel);
        } else {
            mainHandler.post(new ResultDispatch(callback, responseModel));
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(new MainThreadRunnable(runnable));
        }
    }

    @Override
    public final <V extends UseCase.ResponseModel> void observe(final UseCase.ResultCallback<V> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // This method only ever reports onError, never a success.
            callback.onError();
        } else {
            mainHandler.post(new ErrorDispatch(callback));
        }
    }

    /**
     * Wraps the runnable so the posted work is a separate object from the one the caller passed.
     */
    private static final class MainThreadRunnable implements Runnable {

        private final Runnable runnable;

        private MainThreadRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    private static final class ResultDispatch implements Runnable {

        /**
         * Raw types let the wrapper hold any response without knowing V; the types already matched
         * at the sendRequest call.
         */
        private final UseCase.ResultCallback callback;
        private final UseCase.ResponseModel responseModel;

        private ResultDispatch(UseCase.ResultCallback callback, UseCase.ResponseModel responseModel) {
            this.callback = callback;
            this.responseModel = responseModel;
        }

        @Override
        public void run() {
            callback.onSuccess(responseModel);
        }
    }

    private static final class ErrorDispatch implements Runnable {

        private final UseCase.ResultCallback callback;

        private ErrorDispatch(UseCase.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onError();
        }
    }
}
