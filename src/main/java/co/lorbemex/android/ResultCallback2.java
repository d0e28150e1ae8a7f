/*
 * Stores the second response of a DualResult and asks it to notify the listener if both sides are
 * ready; an error only marks the second side done.
 */
package co.lorbemex.android;

public final class ResultCallback2 implements UseCase.ResultCallback {

    public final DualResult owner;
    public final DualResult.DualResultListener callback;

    public ResultCallback2(DualResult owner, DualResult.DualResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        UseCase.ResponseModel response = (UseCase.ResponseModel) result;
        owner.second = response;
        DualResult.notifyIfReady(owner, callback);
    }

    @Override
    public final void onError() {
        owner.secondDone = true;
        DualResult.notifyIfReady(owner, callback);
    }
}
