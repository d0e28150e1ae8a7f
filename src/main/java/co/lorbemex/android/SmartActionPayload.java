/*
 * Payload carrying a smart action id under smart_action_id and a verified flag that is set to true
 * here. Neither field has a getter or setter.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class SmartActionPayload {

    @SerializedName("verified")
    private boolean verified = true;

    @SerializedName("smart_action_id")
    private Integer smartActionId;

    public SmartActionPayload(Integer smartActionId) {
        this.smartActionId = smartActionId;
    }

}
