/*
 * Serializes to a body with a single verifiable field, which the no-argument constructor leaves
 * false.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Request body carrying the verifiable flag.
 */
public final class VerifiableRequest {

    public VerifiableRequest() {
    }

    public VerifiableRequest(boolean isVerifiable) {
        this.verifiable = isVerifiable;
    }

    @SerializedName("verifiable")
    private boolean verifiable;
}
