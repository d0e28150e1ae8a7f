package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class FeedbackSettings {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("feedback_enabled")
    private boolean feedbackEnabled;

    /**
     * Sets only enabled; feedbackEnabled stays false.
     */
    public FeedbackSettings(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Get whether feedback is enabled
     * @return true if feedback is enabled, false otherwise.
     */
    public final boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    /**
     * Both flags start false until values for their keys are set.
     */
    public FeedbackSettings() {
    }
}
