/*
 * Carries a token and an identity read from the serialized keys token and identity, and exposes
 * them only through read-only getters.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class AuthCredentials {
    @SerializedName("token")
    private String token;
    @SerializedName("identity")
    private String identity;

    public final String getIdentity() {
        return identity;
    }

    public final String getToken() {
        return token;
    }
}
