package co.lorbemex.android;

/**
 * Callback for a request. onFailure receives the thrown error, and onResponse receives the typed
 * response.
 */
public interface ResponseCallback<T> {
    void onFailure(Request request, Throwable throwable);
    void onResponse(Request request, HttpResponse<T> response);
}
