/*
 * Rebuilds zzdb objects from SafeParcel data. It reads the object header to find where the object
 * ends, then loops over tagged fields, stores ids 1 to 6 in locals and skips any other id. A field
 * missing from the parcel keeps its default of 0 or null.
 */
package location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzdb;

public final class LocationRequestInternalCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the absolute parcel position where this object's data stops, not a length.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        IBinder firstBinder = null;
        IBinder secondBinder = null;
        PendingIntent pendingIntent = null;
        String tag = null;
        String packageName = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field order in the parcel does not matter, because each id maps to its own local. A
            // repeated id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    firstBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    secondBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Skipping by the size in the header keeps the reader aligned on the next
                    // field when the data contains ids this reader does not know.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws a parse exception unless the read position is exactly at end, so a malformed
        // length is caught before construction.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // zzdb's field constructor is package-private in Play services, so it is reached by reflection.
        return SafeParcelConstruction.construct(zzdb.class,
                new Class<?>[] {int.class, IBinder.class, IBinder.class, PendingIntent.class, String.class, String.class},
                version, firstBinder, secondBinder, pendingIntent, tag, packageName);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is typed zzdb[] so that arrays created through this creator have the right
        // component type.
        return new zzdb[size];
    }
}
