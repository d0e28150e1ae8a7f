/*
 * Request body for an auth token, holding an identifier, name, email and phone number under the
 * serialized keys given by @SerializedName, each exposed through a read-only getter.
 */
package co.lorbemex.android.clean.entity.auth;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * HTTP Request body to request an auth token
 */

public class AuthTokenRequestPayload {
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phoneNumber;

    /**
     * phoneNumber is not set here, so getPhoneNumber returns null for a payload built with this
     * constructor.
     */
    public AuthTokenRequestPayload(String identifier, String name, String email) {
        this.identifier = identifier;
        this.name = name;
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getName() {
        return name;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    @Keep
    public AuthTokenRequestPayload() {}
}
