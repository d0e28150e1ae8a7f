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
        owner.companyStore.setCompany(settings);

        // Settings are stored either way. When the view is detached, proceed runs without showing
        // the company step.
        if (CallPresenter2.shouldProceed(owner) || !owner.view.isAttached()) {
            owner.proceed();
        } else {
            owner.view.onCompanyLoaded();
            owner.view.showStep(0);
        }
    }

    @Override
    public final void onError() {}
}
