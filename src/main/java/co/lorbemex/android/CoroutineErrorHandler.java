/*
 * Coroutine exception handler that logs an uncaught coroutine failure at debug level and does
 * nothing else.
 */
package co.lorbemex.android;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public CoroutineErrorHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    /**
     * The throwable is not rethrown; a null localized message is logged as the text null.
     */
    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable throwable) {
        Logger3.logDebug("Coroutine failed " + throwable.getLocalizedMessage());
    }

}
