package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.channel.Channel;
import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Contains call channel related extra settings.
 *
 * @see Channel
 */
public final class VoicemailChannel extends Channel {

    /*
     * Deflection type of the schedule.
     */
    @SerializedName("schedule_deflection_type")
    private String deflectionType;

    /*
     * Deflection phone number.
     */
    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * Represents the recording type for the voicemail.
     */
    @SerializedName("recording_option")
    private String recordingOption;

    /**
     * Voicemail reason text.
     */
    @SerializedName("voicemail_reason")
    private String voicemailReason;

    /**
     * Instant call enabled.
     */
    @SerializedName("instant_enabled")
    private Boolean isInstantEnabled;

    /**
     * Flag to show if the voicemail call is enabled.
     */
    @SuppressWarnings("unused") //deserialized value
    @SerializedName("voicemail_enabled")
    private Boolean voicemailEnabled;

    /**
     * Scheduled call enabled.
     */
    @SerializedName("schedule_enabled")
    private Boolean isScheduleEnabled;

    /**
     * Used deflection type if any, otherwise null.
     *
     * @return deflection type
     */
    public final String getDeflectionType() {
        // Null when the schedule has no deflection type.
        return deflectionType;
    }

    /**
     * Used to get the phone number
     *
     * @return phone number
     */
    public final String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Used to know if this channel has phone number defined.
     *
     * @return boolean
     */
    public final boolean hasPhoneNumber() {
        // A null or empty number both count as no phone number.
        return !(phoneNumber == null || phoneNumber.length() == 0);
    }

    /**
     * Value of the recording option set by the admin.
     * @return recording option
     */
    public final String getRecordingOption() {
        return recordingOption;
    }

    /**
     * Flag to know if voicemail reason was defined.
     *
     * @return boolean
     */
    public final boolean hasVoicemailReason() {
        // A null or empty reason both count as no reason.
        return !(voicemailReason == null || voicemailReason.length() == 0);
    }

    /**
     * Get voicemail reason
     *
     * @return voicemail reason
     */
    public final String getVoicemailReason() {
        return voicemailReason;
    }

    /**
     * Instant call enabled.
     *
     * @return boolean
     */
    public final Boolean isInstantEnabled() {
        // Boxed, so this returns null when the payload left the flag out. Unboxing it without a
        // check will throw.
        return isInstantEnabled;
    }

    /**
     * Scheduled call enabled.
     *
     * @return boolean
     */
    public final Boolean isScheduleEnabled() {
        // Boxed like isInstantEnabled, so this is null when the payload left the flag out.
        return isScheduleEnabled;
    }
}
