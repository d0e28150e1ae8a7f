/*
 * A TimerTask whose run calls UjetInternal.startUjetActivity only when
 * isAnyCommunicationActivityRunning returns false.
 */
package co.lorbemex.android;

import co.lorbemex.android.internal.UjetInternal;

import java.util.TimerTask;

public final class StartUjetActivityFallbackTask extends TimerTask {

    @Override
    public final void run() {
        if (!UjetInternal.isAnyCommunicationActivityRunning()) {
            UjetInternal.startUjetActivity();
        }
    }
}
