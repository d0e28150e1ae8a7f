/*
 * Carries one PendingIntent into a remote geofence removal. GeofencingClient creates it, and
 * accept later passes the intent and the task's completion source to LocationServiceClient.
 */
package location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RemoveByIntentCall implements RemoteCall {
    public final PendingIntent intent;

    public RemoveByIntentCall(PendingIntent intent) {
        this.intent = intent;
    }

    /**
     * Removes geofences by their PendingIntent. api must be a LocationServiceClient and task a
     * TaskCompletionSource.
     */
    @Override
    public final void accept(Object api, Object task) throws RemoteException {
        // The intent is read from the final field, which is fixed when the call is built and
        // cannot change before accept runs.
        PendingIntent intent = this.intent;
        ((LocationServiceClient) api).removeGeofences(intent, (TaskCompletionSource) task);
    }
}
