/*
 * Carries a device's token and type, with an id and a phone number, for serialization under the
 * named JSON keys.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Class used to associate a device instance to UJET
 */

public final class DeviceRegistration {

    @SerializedName("id")
    private int deviceId;

    @SerializedName("device_token")
    private String deviceToken;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("phone_number")
    private String phoneNumber;

    public DeviceRegistration() {
    }

    /**
     * Fixes the type to android; the id and the phone number keep their default values.
     */
    public DeviceRegistration(String deviceToken) {
        this.deviceToken = deviceToken;
        this.deviceType = "android";
    }

    public final int getDeviceId() {
        return deviceId;
    }

    public final void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
