package co.lorbemex.android;

/**
 * Callback for a request. onFailure receives the thrown error, and onResponse receives the typed
 * response.
 * <p>
 * The dispatcher calls onResponse and onError. Implementations name these methods in several ways,
 * so each form hands on to the next one by default: onResponse to onSuccess to onRequestSuccess,
 * and onError to onFailure to onRequestFailed. An implementation overrides the form it uses.
 */
public interface ResponseCallback<T> {
    default void onFailure(HttpRequest request, Throwable throwable) {
        onRequestFailed(request, throwable);
    }

    default void onResponse(HttpRequest request, HttpResponse2<T> response) {
        onSuccess(request, response);
    }

    default void onError(HttpRequest request, Throwable throwable) {
        onFailure(request, throwable);
    }

    default void onSuccess(HttpRequest request, HttpResponse2<T> response) {
        onRequestSuccess(request, response);
    }

    default void onRequestFailed(HttpRequest request, Throwable throwable) {
    }

    default void onRequestSuccess(HttpRequest request, HttpResponse2<T> response) {
    }
}
