/*
 * Rebuilds StreetViewPanoramaOptions from a safe-parcel Parcel. createFromParcel reads the tagged
 * fields up to the object's end offset into locals keyed by field id. newStreetViewPanoramaOptions
 * then applies them through public setters and reuses GoogleMapOptionsCreator.isSet for the byte
 * flags. newArray supplies typed arrays for the raw Parcelable.Creator.
 */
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

    @Override
    public final Object createFromParcel(Parcel parcel) {
        StreetViewSource source = null;
        StreetViewPanoramaCamera camera = null;
        String field3 = null;
        LatLng position = null;
        Integer field5 = null;
        // The flags start at 0, not at -1 as in GoogleMapOptionsCreator, and 0 passes isSet, so a
        // parcel without id 6 still calls userNavigationEnabled(false).
        byte field6 = 0;
        byte field7 = 0;
        byte field8 = 0;
        byte field9 = 0;
        byte field10 = 0;

        // The end offset returned by validateObjectHeader bounds the loop, and the fields are read
        // in whatever order they appear.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Each case overwrites its local, so a repeated id keeps its last value; ids outside 2
            // to 11 are skipped through skipUnknownField.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    camera = SafeParcelReader.createParcelable(parcel, header, StreetViewPanoramaCamera.CREATOR);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    position = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 5:
                    field5 = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 11:
                    // The source is read under id 11 but is passed last, after the flags, to
                    // newStreetViewPanoramaOptions.
                    source = SafeParcelReader.createParcelable(parcel, header, StreetViewSource.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // ensureAtEnd fails the parse unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The mapping is positional: field3 becomes panoramaId and field5 the radius, while field6
        // to field10 are the five flags in setter order, from userNavigationEnabled to
        // useViewLifecycleInFragment.
        return newStreetViewPanoramaOptions(camera, field3, position, field5, field6, field7, field8, field9, field10, source);
    }

    /**
     * StreetViewPanoramaOptions' field constructor is package-private, so the options are built
     * through its public setters; an unset byte flag (see GoogleMapOptionsCreator.isSet) keeps the
     * option's default.
     */
    private static StreetViewPanoramaOptions newStreetViewPanoramaOptions(StreetViewPanoramaCamera camera, String panoramaId,
            LatLng position, Integer radius, byte userNavigationEnabled, byte zoomGesturesEnabled,
            byte panningGesturesEnabled, byte streetNamesEnabled, byte useViewLifecycleInFragment, StreetViewSource source) {
        // The camera, panorama id and position are set without any check, so null values from
        // absent fields reach these setters as null.
        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions()
                .panoramaCamera(camera)
                .panoramaId(panoramaId)
                .position(position, radius, source);
        // Example: a byte of 1 under id 6 gives userNavigationEnabled(true). A byte of 0, or an
        // absent field, gives false. Any other byte, such as 2, leaves the default.
        if (GoogleMapOptionsCreator.isSet(userNavigationEnabled)) options.userNavigationEnabled(userNavigationEnabled == 1);
        if (GoogleMapOptionsCreator.isSet(zoomGesturesEnabled)) options.zoomGesturesEnabled(zoomGesturesEnabled == 1);
        if (GoogleMapOptionsCreator.isSet(panningGesturesEnabled)) options.panningGesturesEnabled(panningGesturesEnabled == 1);
        if (GoogleMapOptionsCreator.isSet(streetNamesEnabled)) options.streetNamesEnabled(streetNamesEnabled == 1);
        if (GoogleMapOptionsCreator.isSet(useViewLifecycleInFragment)) options.useViewLifecycleInFragment(useViewLifecycleInFragment == 1);
        return options;
    }

    @Override
    public final Object[] newArray(int i) {
        // The array's element type is StreetViewPanoramaOptions, so callers' casts to a typed
        // array succeed.
        return new StreetViewPanoramaOptions[i];
    }
}
