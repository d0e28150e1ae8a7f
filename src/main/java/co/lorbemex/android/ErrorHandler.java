/*
 * Routes an error code to the app's listener, then to its callback, and then closes the SDK. The
 * listener runs first and claims the error by returning true, which skips the callback; calling
 * the callback always counts as handling it. If neither handles an error whose code UjetErrorCode
 * knows, company settings are requested with a Dialer built on this handler.
 */
package co.lorbemex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import co.lorbemex.android.internal.UjetInternal;

public final class ErrorHandler {
    public final UjetErrorCallback errorCallback;
    public final UjetErrorListener errorListener;
    @NonNull
    public final Context appContext;
    @NonNull
    public final CompanyStorage dispatcher;

    public ErrorHandler(UjetErrorCallback errorCallback, UjetErrorListener errorListener, @NonNull Context context, @NonNull CompanyStorage dispatcher) {
        this.errorCallback = errorCallback;
        this.errorListener = errorListener;
        this.appContext = context.getApplicationContext();
        this.dispatcher = dispatcher;
    }

    public final void handleError(int errorCode) {
        // Unless the SDK status is None, nothing happens, not even the close broadcast.
        if (UjetInternal.getStatus() != UjetStatus.None) {
            return;
        }
        boolean handled = false;
        if (errorListener != null) {
            handled = errorListener.onError(errorCode);
            Logger3.logInfo("UjetErrorListener is called %s Handled %s",
                    UjetErrorCode.getErrorString(errorCode),
                    handled);
        }
        if (errorCallback != null && !handled) {
            errorCallback.onError(errorCode);
            Logger3.logInfo("UjetErrorCallback is called %s", UjetErrorCode.getErrorString(errorCode));
            handled = true;
        }

        if (!handled) {
            if (UjetErrorCode.hasErrorCode(errorCode)) {
                dispatcher.requestSettings(new Dialer(this));
            }
            Logger3.logInfo("Not error handled %s", UjetErrorCode.getErrorString(errorCode));
        }

        // Sent for every error that passes the status check, handled or not.
        Broadcasts.sendCloseSdk(appContext);
    }
}
