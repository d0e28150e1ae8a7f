package co.lorbemex.android;

/**
 * What the host app is asked to sign in {@link UjetRequestListener#onSignPayloadRequest}.
 */
public enum UjetPayloadType {
    AuthToken,
    CustomData
}
