/*
 * Callback that ignores both success and error; the class is not final, so subclasses can override
 * either method.
 */
package co.lorbemex.android;

public class EmptyCallback<R> implements UseCase.ResultCallback<R> {
    @Override
    public void onSuccess(R responseModel) {
        // empty
    }

    @Override
    public void onError() {
        // empty
    }
}
