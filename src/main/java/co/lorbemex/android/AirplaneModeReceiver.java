/*
 * Listens for the airplane-mode broadcast and copies its "state" extra into the shared
 * NetworkMonitor's airplaneModeEnabled flag, then logs the new value.
 */
package co.lorbemex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AirplaneModeReceiver extends BroadcastReceiver {
    public final NetworkMonitor callState;

    public AirplaneModeReceiver(NetworkMonitor callState) {
        this.callState = callState;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent and an intent without the extra both count as disabled, because
        // getBooleanExtra falls back to false.
        callState.airplaneModeEnabled = intent != null && intent.getBooleanExtra("state", false);
        Logger.logDebug(StringBuilderFactory.newBuilder("Airplane mode enabled - ").append(callState.airplaneModeEnabled).toString());
    }
}
