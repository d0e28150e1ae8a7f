/*
 * Arguments for an in-app IVR call: the call id and whether the call was started from a link,
 * serialized as "call_id" and "link". Both values are set at construction or by deserialization
 * and are read-only afterwards.
 */
package co.lorbemex.android.clean.entity.inappivrcall;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Args for In App IVR Call
 */

public class InAppIvrCallArgs {
    @SerializedName("call_id")
    private int callId;
    @SerializedName("link")
    private boolean isStartedFromLink;

    public InAppIvrCallArgs(int callId, boolean isStartedFromLink) {
        this.callId = callId;
        this.isStartedFromLink = isStartedFromLink;
    }

    public final int getCallId() {
        return callId;
    }

    public final boolean isStartedFromLink() {
        return isStartedFromLink;
    }

    @Keep
    public InAppIvrCallArgs() {}
}
