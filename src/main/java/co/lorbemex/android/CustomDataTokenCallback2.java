/*
 * Completes the custom-data step before an IVR call is reported. Both outcomes set canInform,
 * store the token (or null on error), copy the context's custom data payload when one exists, and
 * then call informIvrCall.
 */
package co.lorbemex.android;

public final class CustomDataTokenCallback2 implements UjetTokenCallback {

    public final CallRequestPresenter tokenSource;

    public CustomDataTokenCallback2(CallRequestPresenter tokenSource) {
        this.tokenSource = tokenSource;
    }

    @Override
    public final void onToken(String token) {
        tokenSource.canInform = true;
        tokenSource.customData = token;

        UjetCustomData customData = tokenSource.ujetContext.customData;
        if (customData != null) {
            tokenSource.customPayload = customData.getData();
        }

        // informIvrCall runs last so that it reads the fields set above; an error reaches it too,
        // only with customData null.
        tokenSource.informIvrCall();
    }

    @Override
    public final void onError() {
        tokenSource.canInform = true;
        tokenSource.customData = null;

        UjetCustomData customData = tokenSource.ujetContext.customData;
        if (customData != null) {
            tokenSource.customPayload = customData.getData();
        }

        tokenSource.informIvrCall();
    }
}
