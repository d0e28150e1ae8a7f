package geofencing;

import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;

/** Geofencing through a GoogleApi client: each call completes a Task. */
public interface GeofencingClientApi {
    Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent);

    Task<Void> removeGeofences(PendingIntent intent);
}
