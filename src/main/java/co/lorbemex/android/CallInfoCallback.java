/*
 * Receives company settings for the menu presenter. On success it stores them as currentCall and
 * pushes their email-enhancement and PSTN-fallback flags into the presenter; on error it clears
 * currentCall.
 */
package co.lorbemex.android;

public final class CallInfoCallback implements UseCase.ResultCallback {

    public final MenuPresenter presenter;

    public CallInfoCallback(MenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast without a check, so any other payload type throws ClassCastException.
        StateChangeHandler.ResultPayload resultPayload = (StateChangeHandler.ResultPayload) result;
        CompanySettings data = resultPayload.result;
        presenter.currentCall = data;
        // This line and the next read back through presenter.currentCall, so it must be assigned
        // first.
        MenuPresenter.onReceivedEmailMode(presenter, presenter.currentCall.isEmailEnhancementEnabled());
        presenter.fallbackEnabled = presenter.currentCall.isPstnFallbackEnabled();
    }

    @Override
    public final void onError() {
        presenter.currentCall = null;
    }
}
