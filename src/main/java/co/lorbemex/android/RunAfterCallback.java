package co.lorbemex.android;

/**
 * Keeps the loaded company settings on the presenter, then runs the action; a failed load runs it
 * too, without settings.
 */
public final class RunAfterCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    public final CallPresenter2 presenter;
    public final Runnable action;

    public RunAfterCallback(CallPresenter2 presenter, Runnable action) {
        this.presenter = presenter;
        this.action = action;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload result) {
        presenter.current = result.result;
        action.run();
    }

    @Override
    public final void onError() {
        action.run();
    }
}
