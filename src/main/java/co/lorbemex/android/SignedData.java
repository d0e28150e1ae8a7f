/*
 * Holds the signed, signed_data and data fields under their serialized names. The static setters
 * write the private fields of the target they are given.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.Map;

public final class SignedData {

    @SerializedName("signed")
    private boolean signed;
    @SerializedName("signed_data")
    private String signedData;
    @SerializedName("data")
    private Map<String, ? extends Map<String, ? extends Object>> unsignedData;

    public static final void setSignedData(SignedData target, String signedData) {
        target.signedData = signedData;
    }

    /**
     * The raw Map is stored unchecked into the generic field.
     */
    public static final void setUnsignedData(SignedData target, Map unsignedData) {
        target.unsignedData = unsignedData;
    }

    public static final void setSigned(SignedData target, boolean signed) {
        target.signed = signed;
    }
}
