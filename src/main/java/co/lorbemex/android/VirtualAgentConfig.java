package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Provides the model for parsing virtual agent config.
 */
public final class VirtualAgentConfig {

    /**
     * A primitive field, so it stays false unless the JSON sets it.
     */
    @SerializedName("allow_skip_virtual_agent")
    private boolean allowSkipVirtualAgent;

    /**
     * Gets the allow skip virtual agent property.
     * @return The allowSkipVirtualAgent.
     */
    public final boolean getAllowSkipVirtualAgent() {
        return allowSkipVirtualAgent;
    }
}
