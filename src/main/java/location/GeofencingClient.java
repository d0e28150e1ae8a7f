/*
 * Task-based geofencing client bound to LocationServices.API, with no options and default
 * settings. Each method wraps a RemoteCall in a TaskApiCall with its own method key and submits it
 * through doWrite. doWrite returns the Task that the call's completion source finishes.
 */
package location;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.common.api.internal.TaskApiCall;
import geofencing.GeofencingClientApi;
import com.google.android.gms.tasks.Task;

public final class GeofencingClient extends GoogleApi implements GeofencingClientApi {

    public GeofencingClient(@NonNull Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> removeGeofences(PendingIntent intent) {
        // Only the PendingIntent travels with this call. RemoveByIntentCall hands it, together
        // with the task's completion source, to LocationServiceClient.removeGeofences.
        return doWrite(TaskApiCall.builder().run(new RemoveByIntentCall(intent)).setMethodKey(2425).build());
    }

    @Override
    public final Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        // The request is passed through zza with the attribution tag before it is sent. The call carries zza's result, not
        // the caller's request.
        GeofencingRequest resolvedRequest = request.zza(getContextAttributionTag());
        // The two operations use different method keys, 2424 here and 2425 for removal.
        return doWrite(TaskApiCall.builder().run(new AddGeofencesCall(resolvedRequest, intent)).setMethodKey(2424).build());
    }
}
