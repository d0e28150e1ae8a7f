package co.lorbemex.android;

/**
 * Listener interface for message list callbacks.
 */
public interface Listener {
    /**
     * Callback to be called when the listener is notified.
     */
    void onComplete();
}
