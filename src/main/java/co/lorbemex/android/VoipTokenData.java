package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Provides the model for parsing the VOIP token.
 */
public final class VoipTokenData {

    /**
     * Filled by the uson serializer from this JSON key; voip_provider has no getter.
     */
    @SerializedName("voip_provider")
    private String voipProvider;

    @SerializedName("token")
    private String token;

    /**
     * Get the token.
     * @return The token.
     */
    public final String getToken() {
        return token;
    }
}
