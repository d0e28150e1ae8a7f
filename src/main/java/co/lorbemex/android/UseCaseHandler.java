package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Runs use cases and forwards their results; {@link TaskExecutor} is the implementation. The
 * nested callback names are the ones callers use for {@link UseCase.ResultCallback}.
 */
public abstract class UseCaseHandler {
    public interface ResultCallback<R> extends UseCase.ResultCallback<R> {
    }

    public interface UseCaseCallback<R> extends UseCase.ResultCallback<R> {
    }

    public interface ResponseListener<R> extends UseCase.ResultCallback<R> {
    }

    public abstract <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void executeOnMain(@NonNull UseCase<T, R> useCase, T params, UseCase.ResultCallback<R> callback);

    public abstract <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void execute(@NonNull UseCase<T, R> useCase, T params);

    public abstract <T extends UseCase.RequestModel, R extends UseCase.ResponseModel>
    void executeWithCallback(@NonNull UseCase<T, R> useCase, T params, UseCase.ResultCallback<R> callback);
}
