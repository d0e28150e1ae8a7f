/*
 * Applies loaded text as the locale of the notification's application context through LocaleUtils.
 * An error changes nothing, and a successful result must be a LoadTextAction.TextEvent.
 */
package co.lorbemex.android;

public final class ResponseCallback2 implements UseCase.ResultCallback {

    public final IncomingCallNotification owner;

    public ResponseCallback2(IncomingCallNotification owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object response) {
        LoadTextAction.TextEvent textEvent = (LoadTextAction.TextEvent) response;
        LocaleUtils.setLocale(owner.context2, textEvent.text);
    }

    @Override
    public final void onError() {
        // no-op
    }

}
