/*
 * Phone number split into country code, local number and region code. The class offers a display
 * form that degrades when parts are missing, and a check that all three parts are present.
 */
package co.lorbemex.android.clean.entity.device;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Phone number entity
 */
public class PhoneNumber {

    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("region_code")
    private String regionCode;

    public PhoneNumber(@NonNull String countryCode, @NonNull String phoneNumber, @NonNull String regionCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.regionCode = regionCode;
    }

    /**
     * Joins the country code and number as "+%s %s" only when both are non-empty, so "1" and
     * "5550100" give "+1 5550100". With a missing country code it falls back to the bare number,
     * and it returns an empty string rather than null when the number is null or empty.
     */
    public final String getFormattedNumber() {
        if (countryCode != null && phoneNumber != null) {
            if (countryCode.length() > 0 && phoneNumber.length() > 0) {
                return String.format("+%s %s", countryCode, phoneNumber);
            }
        }

        if (phoneNumber != null && phoneNumber.length() > 0) {
            return phoneNumber;
        }

        return "";
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getRegionCode() {
        return regionCode;
    }

    /**
     * All three parts must be non-null and non-empty. regionCode plays no part in
     * getFormattedNumber, but it is required here.
     */
    public final boolean isComplete() {
        return !TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(regionCode);
    }

    @Keep
    public PhoneNumber() {}
}
