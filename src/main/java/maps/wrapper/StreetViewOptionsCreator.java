package maps.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewSource;

public final class StreetViewOptionsCreator implements Parcelable.Creator {
    public StreetViewOptionsCreator() {
    }

    /**
     * Byte fields default to 0 here, unlike the -1 used by GoogleMapOptionsCreator. Absent object
     * fields stay null.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        StreetViewSource source = null;
        StreetViewPanoramaCamera camera = null;
        String field3 = null;
        LatLng position = null;
        Integer field5 = null;
        byte field6 = 0;
        byte field7 = 0;
        byte field8 = 0;
        byte field9 = 0;
        byte field10 = 0;

        int end = SafeParcelReader.N(parcel);
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.D(parcel);
            switch (SafeParcelReader.v(header)) {
                case 2:
                    camera = SafeParcelReader.o(parcel, header, StreetViewPanoramaCamera.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.p(parcel, header);
                    break;
                case 4:
                    position = SafeParcelReader.o(parcel, header, LatLng.CREATOR);
                    break;
                case 5:
                    field5 = SafeParcelReader.G(parcel, header);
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
                    source = SafeParcelReader.o(parcel, header, StreetViewSource.CREATOR);
                    break;
                default:
                    // Ids without a case take this branch, including 1.
                    SafeParcelReader.M(parcel, header);
            }
        }

        SafeParcelReader.u(parcel, end);
        // Arguments are positional. source is declared first but passed last, and reordering them
        // changes which parcel id lands in which option.
        return new StreetViewPanoramaOptions(camera, field3, position, field5, field6, field7, field8, field9, field10, source);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a StreetViewPanoramaOptions array even though the declared return type is
        // Object[].
        return new StreetViewPanoramaOptions[i];
    }
}
