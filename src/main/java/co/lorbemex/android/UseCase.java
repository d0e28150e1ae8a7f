package co.lorbemex.android;

/**
 * A contract of use cases. A use case represents an action taken by an actor.
 */
public abstract class UseCase<Q extends UseCase.RequestModel, P extends UseCase.ResponseModel> {

    public interface RequestModel {
    }

    public interface ResponseModel {
    }

    /**
     * Public and not set here. Subclasses or callers assign request and callback.
     */
    public Q request;

    public ResultCallback<P> callback;

    public UseCase() {
    }

    public abstract void execute(Q p);

    /**
     * Callback for the result of a use case.
     *
     * @param <R> represents a successful result type.
     */
    public interface ResultCallback<R> {

        void onSuccess(R response);

        /**
         * Carries no cause, so callers cannot tell one failure from another.
         */
        void onError();
    }

    /**
     * A ResultCallback under the name several callers use.
     */
    public interface UseCaseCallback<R> extends ResultCallback<R> {
    }
}
