package co.lorbemex.android;

public final class RefreshCallback implements UseCase.ResultCallback<MenuRequest.MenuResult> {

    public final MenuPresenter target;

    public RefreshCallback(MenuPresenter target) {
        this.target = target;
    }

    @Override
    public final void onSuccess(MenuRequest.MenuResult response) {
        // askUserResult must be non-null here.
        AskUserResult askUserResult = response.askUserResult;
        target.updateRecordAskUser(askUserResult.getPrimaryChannelId());
    }

    @Override
    public final void onError() {
        // A failed refresh turns off recording of the ask-user choice.
        target.recordAskUser = false;
    }
}
