package co.lorbemex.android;

/**
 * The host app's answer to {@link UjetRequestListener#onSignPayloadRequest}: the signed JWT, or an
 * error when it could not sign.
 */
public interface UjetTokenCallback {
    void onToken(String token);

    void onError();
}
