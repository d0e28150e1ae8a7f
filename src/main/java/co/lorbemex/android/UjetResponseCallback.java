package co.lorbemex.android;

/**
 * Told when a request made through {@link Ujet#disconnect} has finished.
 */
public interface UjetResponseCallback {
    void onFinished();
}
