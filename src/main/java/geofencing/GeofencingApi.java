/*
 * Declares the GoogleApiClient form of geofencing. Geofences are added together with the
 * PendingIntent they report to, and are removed by their request ids rather than by that intent.
 */
package geofencing;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;

import java.util.List;

/** Geofencing through a GoogleApiClient: each call's status arrives as a PendingResult. */
public interface GeofencingApi {
    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds);
}
