/*
 * Rebuilds zzdd objects from SafeParcel data, using the same header read, tagged-field loop and
 * end check as LocationRequestInternalCreator. Ids 1, 5 and 8 to 14 are read, and any other id is
 * skipped. The parsed values are passed to zzdd's nine-argument constructor.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestUpdatesCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // v is this object's end position. It serves as the loop bound and again in the final end
        // check.
        int v = SafeParcelReader.validateObjectHeader(parcel);
        LocationRequest request = null;
        ArrayList<ClientIdentity> clients = null;
        String tag = null;
        String moduleId = null;
        boolean flagA = false;
        boolean flagB = false;
        boolean flagC = false;
        boolean flagD = false;
        // If field 14 is absent, maxWait stays at Long.MAX_VALUE, not 0. The booleans default to
        // false and the objects to null.
        long maxWait = Long.MAX_VALUE;

        while (parcel.dataPosition() < v) {
            int header = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(header)) {

                case 1:
                    // The LocationRequest is a nested parcelable with its own header, read through
                    // its CREATOR.
                    request = (LocationRequest) SafeParcelReader.createParcelable(parcel, header, LocationRequest.CREATOR);
                    break;
                case 5:
                    // createTypedList produces an ArrayList of ClientIdentity, which matches the
                    // List parameter in the constructor signature.
                    clients = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                    break;
                case 8:
                    flagA = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    flagB = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    flagC = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 12:
                    flagD = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 13:
                    moduleId = SafeParcelReader.createString(parcel, header);
                    break;
                case 14:
                    maxWait = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Ids 2, 3, 4, 6 and 7 also land here, so any data written under them is
                    // discarded.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Throws unless reading stopped exactly at v, so an inner field that overran its stated
        // size is caught here.
        SafeParcelReader.ensureAtEnd(parcel, v);
        // The arguments follow field id order: 1, 5, 8, 9, 10, 11, 12, 13, 14.
        // zzdd's field constructor is package-private in Play services, so it is reached by reflection.
        return SafeParcelConstruction.construct(zzdd.class,
                new Class<?>[] {LocationRequest.class, java.util.List.class, boolean.class, boolean.class, String.class,
                        boolean.class, boolean.class, String.class, long.class},
                request, clients, flagA, flagB, tag, flagC, flagD, moduleId, maxWait);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as zzdd[] so that arrays built through this creator have the right component type.
        return new zzdd[size];
    }
}
