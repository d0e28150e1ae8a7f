package co.lorbemex.android;

public final class CompanyCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    public final CallPresenter2 owner;

    public CompanyCallback(CallPresenter2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload result) {
        CompanySettings settings = result.result;
        owner.current = settings;
        owner.repository.setCompany(settings);

        // Settings are stored either way. With only the FAQ to show, or a detached view, the FAQ
        // state loads; otherwise the page is left for the menu.
        if (CallPresenter2.isFaqOnly(owner) || !owner.view.isAttached()) {
            owner.loadState();
        } else {
            owner.view.finishRecording();
            owner.view.setProgress(0);
        }
    }

    @Override
    public final void onError() {}
}
