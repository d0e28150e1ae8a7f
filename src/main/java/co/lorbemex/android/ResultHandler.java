package co.lorbemex.android;

/**
 * Handles the typed result of an API request: the same contract as {@link ResponseCallback}.
 */
public interface ResultHandler<T> extends ResponseCallback<T> {
}
