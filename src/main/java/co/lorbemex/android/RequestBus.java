package co.lorbemex.android;

/**
 * Contract for delivering a response to a callback, registering observer callbacks, and running
 * tasks.
 */
public interface RequestBus {
    <V extends UseCase.ResponseModel> void sendRequest(V response, UseCase.ResultCallback<V> callback);
    <V extends UseCase.ResponseModel> void observe(UseCase.ResultCallback<V> callback);

    void execute(Runnable task);
}
