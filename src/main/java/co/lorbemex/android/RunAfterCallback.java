package co.lorbemex.android;

/**
 * Keeps the company settings the use case loaded, then runs the action (loaded or not).
 */
public final class RunAfterCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    public final CallPresenter2 owner;
    public final Runnable action;

    public RunAfterCallback(CallPresenter2 owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload result) {
        owner.current = result.result;
        action.run();
    }

    @Override
    public final void onError() {
        action.run();
    }
}
