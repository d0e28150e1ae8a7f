/*
 * Feeds the first of two results into a DualResult: success stores the response in owner.first,
 * failure sets owner.firstDone, and both then pass owner and request to DualResult.notifyIfReady.
 */
package co.lorbemex.android;

public final class UseCaseResultCallback implements UseCase.ResultCallback {

    public final DualResult owner;
    public final DualResult.DualResultListener request;

    public UseCaseResultCallback(DualResult owner, DualResult.DualResultListener request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onSuccess(Object payload) {
        // The cast is unchecked, so a payload of any other type throws ClassCastException.
        UseCase.ResponseModel response = (UseCase.ResponseModel) payload;
        owner.first = response;
        DualResult.notifyIfReady(owner, request);
    }

    @Override
    public final void onError() {
        owner.firstDone = true;
        DualResult.notifyIfReady(owner, request);
    }
}
