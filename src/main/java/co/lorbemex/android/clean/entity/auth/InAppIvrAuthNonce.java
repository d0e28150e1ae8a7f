/*
 * Holds an IVR auth nonce string and the numeric call id it belongs to, serialized as "nonce" and
 * "call_id". The class has no getters, so its values are reached through serialization.
 */
package co.lorbemex.android.clean.entity.auth;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * IVR Authentication nonce.
 */

public class InAppIvrAuthNonce {
    @SerializedName("nonce")
    @NonNull
    private String nonce;
    @SerializedName("call_id")
    @NonNull
    private Integer callId;

    public InAppIvrAuthNonce(@NonNull String nonce, @NonNull Integer callId) {
        this.nonce = nonce;
        this.callId = callId;
    }

    @Keep
    public InAppIvrAuthNonce() {}
}
