/*
 * Receiving end of the location status callback. Transaction code 1 is decoded into a Status and a
 * Location and handed to onLocationStatus, which subclasses implement.
 */
package location;

import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends BinderStub implements LocationStatusCallback {

    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 is the only code handled; any other code returns false without reading the data.
        if (code == 1) {
            Status status = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
            Location location = (Location) ParcelUtils.readParcelable(data, Location.CREATOR);
            // Rejects the call if any data remains after the Status and Location.
            ParcelUtils.enforceNoDataAvail(data);
            onLocationStatus(status, location);
            return true;
        } else {
            return false;
        }
    }
}
