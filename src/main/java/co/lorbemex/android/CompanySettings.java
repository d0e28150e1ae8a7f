package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.company.AfterHoursSetting;
import co.lorbemex.android.clean.entity.company.FaqSetting;
import co.lorbemex.android.clean.entity.company.Language;
import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings read from the company payload. Action tracking and PSTN fallback start as true, while
 * the other booleans start as false.
 */
public final class CompanySettings {

    @SerializedName("action_tracking_enabled")
    private boolean isActionTrackingEnabled = true;

    @SerializedName("after_hours")
    private AfterHoursSetting afterHoursSetting;

    /**
     * Transient, so it is left out of serialization. It caches the result of getEnabledLanguages.
     */
    public transient Language[] availableLanguages;

    @SerializedName("chat_settings")
    private ChatSettings chatSettings;

    @SerializedName("email_enhancement_enabled")
    private boolean isEmailEnhancementEnabled;
    @SerializedName("escalation_enabled")
    private boolean escalationEnabled;

    @SerializedName("languages")
    private Language[] languages;

    /**
     * Boxed, so this is null when no threshold is set.
     */
    @SerializedName("phone_number_threshold")
    private Double fallbackNumberThreshold;

    @SerializedName("faq_settings")
    private FaqSetting faqSetting;

    @SerializedName("pstn_fallback_enabled")
    private boolean isPstnFallbackEnabled = true;

    @SerializedName("prevent_direct_pstn_call")
    private boolean preventDirectPstnCall;

    @SerializedName("display_name")
    private String name;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("support_email")
    private String supportEmail;

    /**
     * Get name that configured as 'Display Name' in the dashboard.
     *
     * @return used display name
     */
    public final String getName() {
        return name;
    }

    /**
     * Support phone number.
     */
    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getSupportEmail() {
        return supportEmail;
    }

    public final ChatSettings getChatSettings() {
        return chatSettings;
    }

    /**
     * Checks if user action tracking is enabled.
     */
    public final boolean isActionTrackingEnabled() {
        return isActionTrackingEnabled;
    }

    /**
     * Checks if email enhancement is enabled.
     *
     * @return boolean value showing whether the enhancement is enabled or not
     */
    public final boolean isEscalationEnabled() {
        return escalationEnabled;
    }

    public final boolean isEmailEnhancementEnabled() {
        return isEmailEnhancementEnabled;
    }

    /**
     * Checks if the company is configured to prevent direct PSTN call to the assigned agent.
     */
    public final boolean isPreventDirectPstnCall() {
        return preventDirectPstnCall;
    }

    /**
     * Checks if PSTN fallback is enabled.
     */
    public final boolean isPstnFallbackEnabled() {
        return isPstnFallbackEnabled;
    }

    /**
     * Return enabled languages of company.
     */
    @NonNull
    public final Language[] getEnabledLanguages() {
        // The filtered list is built only on the first call. Later calls return the same array
        // even if the languages change.
        if (availableLanguages == null) {
            List<Language> list = new ArrayList<>();
            // The order of the languages is kept. A payload with no enabled languages gives an
            // empty array, not null.
            for (Language language : languages) {
                if (language.isEnabled()) {
                    list.add(language);
                }
            }
            availableLanguages = list.toArray(new Language[0]);
        }

        return availableLanguages;
    }

    /**
     * The fallback number threshold.
     *
     * @return fallback number threshold.
     */
    public final Double getFallbackNumberThreshold() {
        return fallbackNumberThreshold;
    }

    public final FaqSetting getFaqSetting() {
        return faqSetting;
    }

    public final AfterHoursSetting getAfterHoursSetting() {
        return afterHoursSetting;
    }
}
