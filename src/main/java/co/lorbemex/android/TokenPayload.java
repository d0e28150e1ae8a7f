/*
 * Fields of a token payload, read by snake_case key. Boxed Integers let absent keys stay null.
 * Only the device id, end-user id and subdomain have getters.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class TokenPayload {

    @SerializedName("company_id")
    private Integer companyId;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("subdomain")
    private String subdomain;

    @SerializedName("end_user_id")
    private Integer endUserId;

    @SerializedName("device_id")
    private Integer deviceId;

    /**
     * Read from the "exp" key.
     */
    @SerializedName("exp")
    private Integer expireTime;

    public final Integer getDeviceId() {
        return deviceId;
    }

    public final Integer getEndUserId() {
        return endUserId;
    }

    public final String getSubdomain() {
        return subdomain;
    }
}
