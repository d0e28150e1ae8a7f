/*
 * Handles the outcome of loading a call for the incoming-call presenter. A success is stored and
 * shown unless the presenter has timed out, and a failure clears call state and hides the call
 * view.
 */
package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

public final class CallTaskCallback implements TaskCallback<Call2> {

    public final IncomingCallPresenter presenter;

    public CallTaskCallback(IncomingCallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onTaskSuccess(Call2 call) {
        if (!presenter.getTimedOut()) {
            presenter.getLocalRepository().setCall(call);
            presenter.showCall(call);
        }
    }

    @Override
    public final void onTaskFailure() {
        IncomingCallPresenter.clearCallState(presenter);
        presenter.hideCallView();
    }
}
