/*
 * Client-side binder proxy for the remote location manager service named by the descriptor. Each
 * method builds a request parcel headed by the interface token, writes its arguments in a fixed
 * order and sends them under a method-specific transaction code through ServiceProxy. Where a
 * callback is passed, results arrive through it. getLastLocation is the only method here that
 * reads a value from the reply.
 */
package location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import com.google.android.gms.common.api.internal.IStatusCallback;

public final class LocationManagerProxy extends ServiceProxy implements LocationManagerService {

    public LocationManagerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void addGeofences(GeofencingRequest request, PendingIntent intent, EventTask callback) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The order request, intent, callback must match the order in which the service reads
        // transaction 57. Reordering these writes would corrupt the call.
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeParcelable(parcel, intent);
        // The callback is written as a binder interface, so the service calls back into this
        // process to report the result.
        ParcelUtils.writeInterface(parcel, callback);
        transactVoid(57, parcel);
    }

    @Override
    public final void requestLocationUpdates(zzdb internalRequest, LocationRequest request, IStatusCallback callback) throws RemoteException {
        Parcel parcel = newRequestParcel();
        // The internal request goes before the public LocationRequest. Removal at 209 sends the
        // same internal request type.
        ParcelUtils.writeParcelable(parcel, internalRequest);
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeInterface(parcel, callback);
        transactVoid(88, parcel);
    }

    @Override
    public final void checkLocationSettings(LocationSettingsRequest request, LocationSettingsCallback callback, String tag) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeInterface(parcel, callback);
        parcel.writeString(null);
        transactVoid(63, parcel);
    }

    @Override
    public final void setMockMode(zzdf mockMode) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelUtils.writeParcelable(parcel, mockMode);
        transactVoid(59, parcel);
    }

    @Override
    public final void removeLocationUpdates(zzdb internalRequest, IStatusCallback callback) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelUtils.writeParcelable(parcel, internalRequest);
        ParcelUtils.writeInterface(parcel, callback);
        transactVoid(89, parcel);
    }

    @Override
    public final void removeGeofences(String[] packages, EventTask callback, String tag) throws RemoteException {
        Parcel parcel = newRequestParcel();
        parcel.writeStringArray(packages);
        ParcelUtils.writeInterface(parcel, callback);
        // In both removal calls the tag is written last, after the callback.
        parcel.writeString(tag);
        transactVoid(3, parcel);
    }

    @Override
    public final void getLastLocationWithRequest(LastLocationRequest request, LocationStatusCallback callback) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelUtils.writeParcelable(parcel, request);
        ParcelUtils.writeInterface(parcel, callback);
        transactVoid(82, parcel);
    }

    @Override
    public final void removeGeofencesByIntent(PendingIntent intent, EventTask callback, String tag) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelUtils.writeParcelable(parcel, intent);
        ParcelUtils.writeInterface(parcel, callback);
        parcel.writeString(tag);
        transactVoid(2, parcel);
    }

    @Override
    public final Location getLastLocation() throws RemoteException {
        // transactForReply has already recycled the request parcel. The reply belongs to this
        // method, so it is recycled once the Location has been read.
        Parcel parcel = transactForReply(7, newRequestParcel());
        Location location = (Location) ParcelUtils.readParcelable(parcel, Location.CREATOR);
        parcel.recycle();
        return location;
    }
}
