/*
 * Helpers that adapt TaskExecutor calls to lambdas by wrapping onSuccess and onError in a
 * UseCase.ResultCallback.
 */
package co.lorbemex.android

/**
 * This helper hands the callback to executeWithCallback. crossinline is needed because the lambdas
 * run inside an object.
 */
inline fun <Q: UseCase.RequestModel, reified P: UseCase.ResponseModel> TaskExecutor.runUseCase(
        useCase: UseCase<Q, P>,
        requestValue: Q,
        crossinline onSuccess: (P) -> Unit,
        crossinline onError: () -> Unit) {
    executeWithCallback(useCase, requestValue, object : UseCase.ResultCallback<P> {
        override fun onSuccess(response: P) {
            onSuccess.invoke(response)
        }

        override fun onError() {
            onError.invoke()
        }
    })
}

/**
 * Same wrapping as runUseCase, but the callback goes to executeOnMain instead.
 */
inline fun <Q: UseCase.RequestModel, reified P: UseCase.ResponseModel> TaskExecutor.runUseCaseOrRetry(
        useCase: UseCase<Q, P>,
        requestValue: Q,
        crossinline onSuccess: (P) -> Unit,
        crossinline onError: () -> Unit) {
    executeOnMain(useCase, requestValue, object : UseCase.ResultCallback<P> {
        override fun onSuccess(response: P) {
            onSuccess.invoke(response)
        }

        override fun onError() {
            onError.invoke()
        }
    })
}
