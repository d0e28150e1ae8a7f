package location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.location.GeofencingRequest;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AddGeofencesCall implements RemoteCall {

    public final GeofencingRequest request;
    public final PendingIntent intent;

    public AddGeofencesCall(GeofencingRequest request, PendingIntent intent) {
        this.request = request;
        this.intent = intent;
    }

    /**
     * api must be a LocationServiceClient and task a TaskCompletionSource. Any other type throws
     * ClassCastException. The task receives the result of adding the geofences.
     */
    @Override
    public final void accept(Object api, Object task) throws RemoteException {
        GeofencingRequest request = this.request;
        PendingIntent intent = this.intent;
        ((LocationServiceClient) api).addGeofences(request, intent, (TaskCompletionSource) task);
    }
}
