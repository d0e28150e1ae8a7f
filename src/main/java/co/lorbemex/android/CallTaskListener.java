package co.lorbemex.android;

/**
 * Listens to the task result and closes the view if it is still attached
 */
public final class CallTaskListener implements UseCase.ResultCallback<RequestUseCase.EmptyResponse> {
    public final IncomingCallPresenter owner;

    public CallTaskListener(
            IncomingCallPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(RequestUseCase.EmptyResponse response) {
        // Success and error are handled alike. The view is closed only if it is still attached.
        if (owner.getView().isAttached()) {
            owner.getView().onCallAccepted();
        }
    }

    @Override
    public final void onError() {
        if (owner.getView().isAttached()) {
            owner.getView().onCallAccepted();
        }
    }
}
