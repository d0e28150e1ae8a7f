/*
 * Collects two results, each with a done flag. notifyIfReady calls the listener once each side has
 * either a result or its done flag set.
 */
package co.lorbemex.android;

public final class DualResult<R extends UseCase.ResponseModel, R2 extends UseCase.ResponseModel> {

    public R first;

    public boolean firstDone;

    public R2 second;

    public boolean secondDone;

    public interface DualResultListener<R, R2> {
        void onResult(
                R first,
                boolean firstDone,
                R2 second,
                boolean secondDone);
    }

    public DualResult(TaskExecutor mainExecutor) {
    }

    public static <R extends UseCase.ResponseModel, R2 extends UseCase.ResponseModel> void notifyIfReady(DualResult<R, R2> result,
            DualResultListener<R, R2> listener) {
        // For example, if first is set and second is null with secondDone false, nothing happens.
        // Once secondDone becomes true, the listener is called with second as null. Nothing
        // records that it fired, so every later call while ready fires it again.
        boolean isReady = (result.first != null || result.firstDone)
                && (result.second != null || result.secondDone);
        if (isReady) {
            listener.onResult(result.first, result.firstDone, result.second, result.secondDone);
        }
    }
}
