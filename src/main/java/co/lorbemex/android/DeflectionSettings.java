package co.lorbemex.android;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * A queue a menu was deflected from, and the deflection type it was deflected under.
 */
public class DeflectionSettings {
    @SerializedName("queue_id")
    private int queueId;
    @SerializedName("deflection_type")
    private String deflectionType;

    public final int getQueueId() {
        return queueId;
    }

    public final String getDeflectionType() {
        return deflectionType;
    }

    @Keep
    public DeflectionSettings() {}
}
