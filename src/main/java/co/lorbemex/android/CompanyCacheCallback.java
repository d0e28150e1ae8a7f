/*
 * Reads cached company settings for the PSA presenter and copies only the email-enhancement flag
 * into it; a failed read is only logged.
 */
package co.lorbemex.android;

public final class CompanyCacheCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {
    public final PsaPresenter presenter;

    public CompanyCacheCallback(PsaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload resultPayload) {
        // A null payload or null settings leaves the presenter's current flag as it was.
        if (resultPayload != null && resultPayload.result != null) {
            presenter.emailEnhancementEnabled = resultPayload.result.isEmailEnhancementEnabled();
        }
    }

    @Override
    public final void onError() {
        Logger.logWarning("Couldn't get cached company data");
    }
}
