/*
 * Runs a suspend body that answers a React Native promise, with start and completion logs around
 * it. On any failure the promise is rejected with E_UNKNOWN_ERROR and a message naming the method.
 * Errors other than cancellation are logged only when shouldLogError accepts them, and are not
 * rethrown.
 */
package app.zenvolio

import app.logging2.LogApi
import app.logging2.Logger2
import kotlin.coroutines.cancellation.CancellationException
import react.promise.PromiseCallback

suspend fun <INPUT> safeExecuteAsync(
    api: PromiseCallback<INPUT>,
    moduleName: String,
    methodName: String,
    shouldLogError: (error: Throwable) -> Boolean,
    func: suspend (PromiseCallback<INPUT>) -> Unit,
) {
    safeExecuteAsyncWithLogger(api, moduleName, methodName, Logger2.instance, shouldLogError, func)
}

suspend fun <INPUT> safeExecuteAsyncWithLogger(
    api: PromiseCallback<INPUT>,
    moduleName: String,
    methodName: String,
    logger: LogApi,
    shouldLogError: (error: Throwable) -> Boolean,
    func: suspend (PromiseCallback<INPUT>) -> Unit,
) {
    try {
        logger.logStart(moduleName, methodName)
        func(api)
        // Reached only when func returns without throwing; a throw from logStart also goes to the
        // catches below.
        logger.logCompletion(moduleName, methodName)
    } catch (cancellation: CancellationException) {
        api.reject("E_UNKNOWN_ERROR", "Error calling $methodName", cancellation)
        throw cancellation
    } catch (throwable: Throwable) {
        if (shouldLogError(throwable)) logger.logError(moduleName, methodName, throwable)
        api.reject("E_UNKNOWN_ERROR", "Error calling $methodName", throwable)
    }
}

/** The same call made on the callback itself: `promise.mapPromise { .. }.safeExecuteAsync(..) { .. }`. */
@JvmName("safeExecuteAsyncOnCallback")
suspend fun <INPUT> PromiseCallback<INPUT>.safeExecuteAsync(
    moduleName: String,
    methodName: String,
    shouldLogError: (error: Throwable) -> Boolean,
    func: suspend (PromiseCallback<INPUT>) -> Unit,
) = safeExecuteAsync(this, moduleName, methodName, shouldLogError, func)
