package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Executes use cases on the executors and forwards their results.
 */
public final class TaskExecutor extends UseCaseHandler {
    // The callback wrapper to forward value to the main executor
    public static final class MainCallbackWrapper<V extends UseCase.ResponseModel>
            implements UseCase.ResultCallback<V> {
        /**
         * Successes go to the main bus via sendRequest; errors go via observe and carry no value.
         */
        public final UseCase.ResultCallback<V> callback;
        public final TaskExecutor taskExecutor;
        public MainCallbackWrapper(UseCase.ResultCallback<V> callback,
                                   TaskExecutor taskExecutor) {
            this.callback = callback;
            this.taskExecutor = taskExecutor;
        }

        @Override
        public final void onSuccess(final V obj) {
            taskExecutor.mainExecutor.sendRequest(obj, callback);
        }

        @Override
        public final void onError() {
            taskExecutor.mainExecutor.observe(callback);
        }
    }

    // The callback wrapper to forward value to the background executor
    public static final class BackgroundCallbackWrapper<V extends UseCase.ResponseModel>
            implements UseCase.ResultCallback<V> {

        /**
         * Same as the main wrapper, but both paths stay on the background bus.
         */
        public final UseCase.ResultCallback<V> callback;
        public final TaskExecutor taskExecutor;

        public BackgroundCallbackWrapper(UseCase.ResultCallback<V> callback,
                                   TaskExecutor taskExecutor) {
            this.callback = callback;
            this.taskExecutor = taskExecutor;
        }

        @Override
        public final void onSuccess(final V obj) {
            taskExecutor.backgroundExecutor.sendRequest(obj, callback);
        }

        @Override
        public final void onError() {
            taskExecutor.backgroundExecutor.observe(callback);
        }
    }

    // The singleton instance.
    public static TaskExecutor instance;

    /**
     * The background executor to execute the task.
     */
    public final RequestBus backgroundExecutor;
    /**
     * The main executor.
     */
    public final RequestBus mainExecutor;

    /**
     * Default constructor for TaskExecutor.
     *
     * @param backgroundExecutor The background executor.
     * @param mainExecutor       The main executor.
     */
    public TaskExecutor(RequestBus backgroundExecutor, RequestBus mainExecutor) {
        this.backgroundExecutor = backgroundExecutor;
        this.mainExecutor = mainExecutor;
    }

    /**
     * Execute on the main executor and forward the answer through it.
     *
     * @param useCase  The use case to execute the query.
     * @param params   The input parameters.
     * @param callback The callback.
     */
    public final <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void executeOnMain(@NonNull final UseCase<T, R> useCase,
                       final T params, final UseCase.ResultCallback<R> callback) {
        // Both fields are set before posting, and run reads them from the use case, not from
        // params. Calling again before run replaces the request and callback for both runs.
        useCase.request = params;
        // The use case reports to the wrapper, which hands the result to the caller through the
        // main bus.
        useCase.callback = new MainCallbackWrapper<R>(callback, this);

        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                useCase.execute(useCase.request);
            }
        });
    }

    /**
     * Execute in the background executor with no callback.
     *
     * @param useCase The use case to execute the query.
     * @param params  The input parameters.
     */
    public final <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void execute(@NonNull final UseCase<T, R> useCase, final T params) {
        useCase.request = params;
        // Results are forwarded to an EmptyCallback, so success and error are both discarded.
        useCase.callback = new BackgroundCallbackWrapper<R>(new EmptyCallback<R>(), this);

        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                useCase.execute(useCase.request);
            }
        });
    }

    /**
     * Execute in the background executor and forward the answer through it.
     *
     * @param useCase  The use case to execute the query.
     * @param params   The input parameters.
     * @param callback The callback.
     */
    public final <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void executeWithCallback(@NonNull final UseCase<T, R> useCase, final T params,
                             final UseCase.ResultCallback<R> callback) {
        // The same overwrite rule applies: one pending request per use case instance.
        useCase.request = params;
        useCase.callback = new BackgroundCallbackWrapper<R>(callback, this);

        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                useCase.execute(useCase.request);
            }
        });
    }
}
