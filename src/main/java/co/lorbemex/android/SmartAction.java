/*
 * Holds a smart action's id, its request type and whether an agent requested it, serialized under
 * the keys shown. The no-argument constructor leaves these at 0, null and false.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class SmartAction {

    @SerializedName("smart_action_id")
    private int smartActionId;
    @SerializedName("type")
    private RequestType type;
    @SerializedName("agent")
    private boolean isAgentRequest;

    public SmartAction(int smartActionId, RequestType type, boolean isAgentRequest) {
        this.smartActionId = smartActionId;
        this.type = type;
        this.isAgentRequest = isAgentRequest;
    }

    public SmartAction() {}

    public final int getSmartActionId() {
        return smartActionId;
    }

    public final RequestType getType() {
        return type;
    }

    public final boolean isAgentRequest() {
        return isAgentRequest;
    }
}
