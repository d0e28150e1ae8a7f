/*
 * Rebuilds GoogleMapOptions from a safe-parcel Parcel. createFromParcel walks the tagged fields
 * between the object header and its end offset and stores each one in a local by field id. It then
 * hands all locals in one positional call to newGoogleMapOptions, which applies only the values
 * that were present through the public setters. isSet decides whether a byte flag is present and
 * is shared with StreetViewOptionsCreator. newArray supplies typed arrays for the
 * Parcelable.Creator contract.
 */
package maps.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * This is a raw Parcelable.Creator, so createFromParcel returns Object and callers cast the result
 * to GoogleMapOptions.
 */
public final class GoogleMapOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Ids 20 and 21 are held in reference types, so null marks an absent field and a real
        // value such as 0 can still be told apart from it.
        Integer field20 = null;
        String field21 = null;

        // Absent byte fields reach newGoogleMapOptions as -1. Absent object fields, including the
        // Integer for id 20 and the Floats for 16 and 17, stay null.
        byte field2 = -1;
        byte field3 = -1;
        // Unlike the flags, field4 starts at 0, and newGoogleMapOptions skips the setter only for
        // -1, so a parcel without id 4 still calls mapType(0).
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

        // validateObjectHeader reads the object's header and returns the absolute position where
        // its fields end; the loop must not read past that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Each case overwrites its local, so if a field id appears twice the later value wins.
            // Id 13 has no case and is skipped like any unknown id.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    cameraPosition = SafeParcelReader.createParcelable(parcel, header, CameraPosition.CREATOR);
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
                    field11 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.readFloatObject(parcel, header);
                    break;
                case 17:
                    field17 = SafeParcelReader.readFloatObject(parcel, header);
                    break;
                case 18:
                    latLngBounds = SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 19:
                    field19 = SafeParcelReader.readByte(parcel, header);
                    break;
                case 20:
                    field20 = SafeParcelReader.readIntegerObject(parcel, header);
                    break;
                case 21:
                    field21 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // skipUnknownField advances past the field by the size given in its header, so
                    // an unrecognised id does not break the reading of the ids that follow it.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Confirms that reading stopped exactly at end; a field whose size ran past the object
        // makes this fail instead of returning partial options.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments are positional and leave out id 13: field14 lands in mapToolbarEnabled,
        // field15 in ambientEnabled and field19 in scrollGesturesEnabledDuringRotateOrZoom.
        // Reordering either list therefore remaps options without any error.
        return newGoogleMapOptions(field2, field3, field4, cameraPosition, field6, field7, field8, field9, field10,
                field11, field12, field14, field15, field16, field17, latLngBounds, field19, field20, field21);
    }

    /**
     * GoogleMapOptions' field constructor is package-private, so the options are built through its
     * public setters. A byte flag is 1 for true, 0 for false and anything else for unset; an unset
     * flag, a mapType of -1 and a null value leave the option at its default.
     */
    private static GoogleMapOptions newGoogleMapOptions(byte zOrderOnTop, byte useViewLifecycleInFragment, int mapType,
            CameraPosition camera, byte zoomControlsEnabled, byte compassEnabled, byte scrollGesturesEnabled,
            byte zoomGesturesEnabled, byte tiltGesturesEnabled, byte rotateGesturesEnabled, byte liteMode,
            byte mapToolbarEnabled, byte ambientEnabled, Float minZoomPreference, Float maxZoomPreference,
            LatLngBounds latLngBoundsForCameraTarget, byte scrollGesturesEnabledDuringRotateOrZoom,
            Integer backgroundColor, String mapId) {
        // Starts from a default-constructed GoogleMapOptions; each line below changes one option,
        // and only when its value was present in the parcel.
        GoogleMapOptions options = new GoogleMapOptions();
        // Worked example: a byte of 1 gives zOrderOnTop(true) and 0 gives zOrderOnTop(false). The
        // initial -1, or a stray 2, fails isSet and leaves the option untouched.
        if (isSet(zOrderOnTop)) options.zOrderOnTop(zOrderOnTop == 1);
        if (isSet(useViewLifecycleInFragment)) options.useViewLifecycleInFragment(useViewLifecycleInFragment == 1);
        if (mapType != -1) options.mapType(mapType);
        if (camera != null) options.camera(camera);
        if (isSet(zoomControlsEnabled)) options.zoomControlsEnabled(zoomControlsEnabled == 1);
        if (isSet(compassEnabled)) options.compassEnabled(compassEnabled == 1);
        if (isSet(scrollGesturesEnabled)) options.scrollGesturesEnabled(scrollGesturesEnabled == 1);
        if (isSet(zoomGesturesEnabled)) options.zoomGesturesEnabled(zoomGesturesEnabled == 1);
        if (isSet(tiltGesturesEnabled)) options.tiltGesturesEnabled(tiltGesturesEnabled == 1);
        if (isSet(rotateGesturesEnabled)) options.rotateGesturesEnabled(rotateGesturesEnabled == 1);
        if (isSet(liteMode)) options.liteMode(liteMode == 1);
        if (isSet(mapToolbarEnabled)) options.mapToolbarEnabled(mapToolbarEnabled == 1);
        if (isSet(ambientEnabled)) options.ambientEnabled(ambientEnabled == 1);
        // For the min and max zoom values, the null check also guards the unboxing of the Float
        // into the setter's float argument.
        if (minZoomPreference != null) options.minZoomPreference(minZoomPreference);
        if (maxZoomPreference != null) options.maxZoomPreference(maxZoomPreference);
        if (latLngBoundsForCameraTarget != null) options.latLngBoundsForCameraTarget(latLngBoundsForCameraTarget);
        if (isSet(scrollGesturesEnabledDuringRotateOrZoom)) options.scrollGesturesEnabledDuringRotateOrZoom(scrollGesturesEnabledDuringRotateOrZoom == 1);
        if (backgroundColor != null) options.backgroundColor(backgroundColor);
        if (mapId != null) options.mapId(mapId);
        return options;
    }

    /** Whether a safe-parcel byte flag carries a value (0 or 1). */
    static boolean isSet(byte flag) {
        // This is package-private and static so that StreetViewOptionsCreator can reuse it.
        // Changing which bytes count as set changes both creators, and their flags start from
        // different initial values (-1 here, 0 there).
        return flag == 0 || flag == 1;
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates a GoogleMapOptions array rather than an Object array, so arrays made through
        // this creator have the options' element type.
        return new GoogleMapOptions[i];
    }
}
