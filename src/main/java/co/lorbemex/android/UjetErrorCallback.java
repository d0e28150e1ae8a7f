package co.lorbemex.android;

/**
 * Receives SDK errors ({@link UjetErrorCode} codes) that no {@link UjetErrorListener} handled.
 *
 * @deprecated use {@link UjetErrorListener}
 */
@Deprecated
public interface UjetErrorCallback {
    void onError(int errorCode);
}
