/*
 * Binder interface to the remote location manager. It covers adding and removing geofences,
 * starting and stopping location updates, checking location settings, mock mode and last-location
 * queries. LocationManagerProxy implements it by marshalling each call into a transaction. Results
 * come back through the EventTask, IStatusCallback, LocationSettingsCallback or
 * LocationStatusCallback argument, except for getLastLocation, which returns its value directly.
 */
package location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.common.api.internal.IStatusCallback;

public interface LocationManagerService extends IInterface {
    void addGeofences(GeofencingRequest request, PendingIntent intent, EventTask callback) throws RemoteException;

    void requestLocationUpdates(zzdb internalRequest, LocationRequest request, IStatusCallback callback) throws RemoteException;

    void checkLocationSettings(LocationSettingsRequest request, LocationSettingsCallback callback, String tag) throws RemoteException;

    @Deprecated
    void setMockMode(zzdf mockMode) throws RemoteException;

    void removeLocationUpdates(zzdb internalRequest, IStatusCallback callback) throws RemoteException;

    /**
     * Geofences are removed either by a string array or by a PendingIntent. These are separate
     * transactions, and both report through an EventTask.
     */
    void removeGeofences(String[] packages, EventTask callback, String tag) throws RemoteException;

    @Deprecated
    void getLastLocationWithRequest(LastLocationRequest request, LocationStatusCallback callback) throws RemoteException;

    void removeGeofencesByIntent(PendingIntent intent, EventTask callback, String tag) throws RemoteException;

    @Deprecated
    Location getLastLocation() throws RemoteException;
}
