package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Callback for a result.
 * <p>
 *  Either {@link #onResult(Object)} or {@link #onEmpty()} is called.
 *
 * @param <T> the type of the result.
 */
public interface ResultCallback<T> {

    /**
     * Delivers a result.
     *
     * @param result data to deliver
     */
    void onResult(@NonNull T result);

    /**
     * Signals that no result is delivered.
     */
    void onEmpty();
}
