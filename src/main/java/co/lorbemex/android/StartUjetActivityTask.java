/*
 * A TimerTask that starts the activity only if isAnyCommunicationActivityRunning returns false;
 * the screenshot broadcast schedules it.
 */
package co.lorbemex.android;

import co.lorbemex.android.internal.UjetInternal;

import java.util.TimerTask;

public final class StartUjetActivityTask extends TimerTask {

    @Override
    public final void run() {
        if (!UjetInternal.isAnyCommunicationActivityRunning()) {
            UjetInternal.startUjetActivity();
        }
    }
}
