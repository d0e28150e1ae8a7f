package maps.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Rebuilds GoogleMapOptions from a safe-parcel. Fields are tagged by id, so they may arrive in any
 * order, and any field that is absent keeps its initial value below.
 */
public final class GoogleMapOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Integer field20 = null;
        String field21 = null;

        // Absent byte fields reach the constructor as -1. Absent object fields, including the
        // Integer for id 20 and the Floats for 16 and 17, stay null.
        byte field2 = -1;
        byte field3 = -1;
        int field4 = 0;
        CameraPosition cameraPosition = null;

        byte field6 = -1;
        byte field7 = -1;
        byte field8 = -1;
        byte field9 = -1;
        byte field10 = -1;
        byte field11 = -1;
        byte field12 = -1;
        byte field14 = -1;
        byte field15 = -1;
        byte field19 = -1;

        Float field16 = null;
        Float field17 = null;
        LatLngBounds latLngBounds = null;

        int end = SafeParcelReader.N(parcel);
        // Reads until the position reaches end. The switch on each header chooses the variable
        // that gets filled.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            switch (SafeParcelReader.v(header)) {
                case 2:
                    field2 = SafeParcelReader.y(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.y(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.F(parcel, header);
                    break;
                case 5:
                    cameraPosition = SafeParcelReader.o(parcel, header, CameraPosition.CREATOR);
                    break;
                case 6:
                    field6 = SafeParcelReader.y(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.y(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.y(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.y(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.y(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.y(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.y(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.y(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.y(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.C(parcel, header);
                    break;
                case 17:
                    field17 = SafeParcelReader.C(parcel, header);
                    break;
                case 18:
                    latLngBounds = SafeParcelReader.o(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 19:
                    field19 = SafeParcelReader.y(parcel, header);
                    break;
                case 20:
                    field20 = SafeParcelReader.G(parcel, header);
                    break;
                case 21:
                    field21 = SafeParcelReader.p(parcel, header);
                    break;
                default:
                    // Ids without a case take this branch, including 1 and 13.
                    SafeParcelReader.M(parcel, header);
            }
        }

        SafeParcelReader.u(parcel, end);
        // Arguments are positional. Reordering them changes which parcel id ends up in which
        // option, and ids 1 and 13 are not passed at all.
        return new GoogleMapOptions(field2, field3, field4, cameraPosition, field6, field7, field8, field9, field10,
                field11, field12, field14, field15, field16, field17, latLngBounds, field19, field20, field21);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a GoogleMapOptions array even though the declared return type is Object[].
        return new GoogleMapOptions[i];
    }
}
