/*
 * Implements the GoogleApiClient-based geofencing interface. Each method wraps its arguments in a
 * method object and passes it to client.execute, which returns the PendingResult. createResultTask
 * supplies a TaskCompletionSource whose completion is forwarded to a ResultHolder through a
 * PhotoNavigator listener.
 */
package location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;

import java.util.List;

import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.location.Geofence;
import geofencing.GeofencingApi;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GeofencingApiImpl implements GeofencingApi {
    public static TaskCompletionSource createResultTask(ResultHolder call) {
        TaskCompletionSource task = new TaskCompletionSource<>();
        // The listener is attached to the source's own task, so setting a result on the returned
        // source reaches the holder through PhotoNavigator.
        task.getTask().addOnCompleteListener(new PhotoNavigator(call));
        return task;
    }

    @Override
    @Deprecated
    public final PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list, PendingIntent intent) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(list);
        // The caller's geofences always get an initial trigger of 5; this method gives callers no
        // way to choose another value.
        builder.setInitialTrigger(5);
        GeofencingRequest request = builder.build();
        return client.execute(new AddGeofencesMethod(this, client, request, intent));
    }

    @Override
    public final PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> list) {
        // The ids are passed through unchanged to RemoveGeofencesMethod; this method does no
        // checking for an empty or duplicate list.
        return client.execute(new RemoveGeofencesMethod(this, client, list));
    }
}
