package co.lorbemex.android;

/**
 * Receives SDK errors ({@link UjetErrorCode} codes). Returning true tells the SDK the host handled
 * the error, so it shows no dialog of its own.
 */
public interface UjetErrorListener {
    boolean onError(int errorCode);
}
