/*
 * Holds a private SharedPreferences file for device data, the language code array from resources,
 * and a serializer. savePhoneNumber serializes a PhoneNumber to a string and writes it under the
 * phone_number key through PreferenceUtils.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.device.PhoneNumber;
import co.lorbemex.android.commons.libs.uson.Serializer;

import java.lang.ref.WeakReference;

/**
 * Stores device data, such as the phone number, in {@link SharedPreferences}.
 */
public final class DeviceStorage implements UjetMarker {

    // Misc SharedPreferences
    public final SharedPreferences prefs;
    public final String[] languageCodes;
    public final Serializer serializer;

    public DeviceStorage(@NonNull Context ctx, @NonNull Serializer serializer) {
        Resources res = ctx.getResources();
        // Read once at construction, so later changes to the resource configuration are not
        // reflected here.
        languageCodes = res.getStringArray(R.array.ujet_language_codes);

        this.prefs = ctx.getSharedPreferences("co.lorbemex.android.data.device",
                Context.MODE_PRIVATE);
        this.serializer = serializer;
    }

    /**
     * A weak reference does not keep the instance alive, so get can return null once the instance
     * is garbage collected.
     */
    public static WeakReference<DeviceStorage> instanceRef;


    /**
     * Stores the provided phone number in SharedPreferences
     *
     * @param number PhoneNumber
     */
    public final void savePhoneNumber(@NonNull PhoneNumber number) {
        String phoneNumber = serializer.serialize(number, PhoneNumber.class);
        PreferenceUtils.putString(prefs, "phone_number", phoneNumber);
    }
}
