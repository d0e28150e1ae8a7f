/*
 * Builds analytics events, each an event name plus a payload of optional fields, through static
 * factories. Each factory creates an empty event, sets the name, then fills the shared
 * EventPayload through its static setters; fields a factory does not touch stay null. Deflection
 * types given by callers go through normalizeDeflectionType first, so older type names are stored
 * under their current spelling. Several factories share the name "deflected" and differ only in
 * which payload fields and which deflection mode they set.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Analytics event that should be logged.
 */
public final class AnalyticsEvent {

    /**
     * Sent under the "name" key; every factory sets it before returning the event.
     */
    @SerializedName("name")
    @NonNull
    private String eventName;

    /**
     * Created up front so the factories can write payload fields straight away without a null
     * check; serialized under the "payload" key.
     */
    @SerializedName("payload")
    @NonNull
    private EventPayload eventData = new EventPayload();

    /**
     * Create analytics event with redirection deflection
     * @param id Menu id
     * @param language Language
     * @param mode Deflection mode
     * @param toUrl Deflected url
     * @return Analytics event
     */
    public static AnalyticsEvent createManualRedirectDeflection(
            int id,
            @NonNull String language,
            String mode,
            @NonNull String toUrl) {

        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "deflected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        // The type is fixed to "manual_redirection", which normalizeDeflectionType returns
        // unchanged; the caller's mode is stored as given and may be null.
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType("manual_redirection"));
        EventPayload.setDeflectionMode(event.eventData, mode);
        EventPayload.setToUrl(event.eventData, toUrl);
        return event;
    }

    /**
     * Records a deflection from menuId to toMenuId with the mode fixed to "queue"; for example
     * deflectionType "over_capacity_deflection" is stored as "over_capacity".
     */
    public static AnalyticsEvent createQueueDeflection(@NonNull String language, int menuId, int toMenuId, String deflectionType) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "deflected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, menuId);
        EventPayload.setToMenuId(event.eventData, toMenuId);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(deflectionType));
        EventPayload.setDeflectionMode(event.eventData, "queue");
        return event;
    }

    /**
     * Ties the voicemail to its call through callId; no deflection mode is set, so that field
     * stays null.
     */
    public static AnalyticsEvent createVoicemailLeft(@NonNull String language, int menuId, int callId, String deflectionType) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "voicemail_left";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, menuId);
        EventPayload.setCallId(event.eventData, callId);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(deflectionType));
        return event;
    }

    /**
     * Stores the dialed number as to_phone_number; a null or empty deflectionType leaves the type
     * null, because normalizeDeflectionType returns null for it.
     */
    public static AnalyticsEvent createPhoneDialed(@NonNull String language, int menuId, @NonNull String phoneNumber, String deflectionType) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "phone_dialed";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, menuId);
        EventPayload.setToPhoneNumber(event.eventData, phoneNumber);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(deflectionType));
        return event;
    }

    /**
     * Same payload as createVoicemailLeft (language, menu, call id and type), but under the name
     * "call_scheduled".
     */
    public static AnalyticsEvent createCallScheduled(@NonNull String language, int menuId, int callId, String deflectionType) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "call_scheduled";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, menuId);
        EventPayload.setCallId(event.eventData, callId);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(deflectionType));
        return event;
    }

    public static AnalyticsEvent createExternalDeflectionLinkSelected(
            @NonNull String language,
            int id,
            @NonNull String toUrl,
            String type) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "external_deflection_link_selected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setToUrl(event.eventData, toUrl);
        // The type is written only when non-empty; otherwise deflection_type keeps its default
        // null, the same value normalizeDeflectionType would return for it.
        if (!TextUtils.isEmpty(type)) {
            EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        }
        return event;
    }

    public static AnalyticsEvent createLinkClicked(
            @NonNull String language,
            int id,
            @NonNull String toUrl,
            String type) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "link_clicked";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setToUrl(event.eventData, toUrl);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        // Link clicks always carry the mode "message".
        EventPayload.setDeflectionMode(event.eventData, "message");
        return event;
    }

    /**
     * General deflection event: only language, menu, type and the caller's mode are set, with no
     * target URL, email or phone number.
     */
    public static AnalyticsEvent createDeflected(
            @NonNull String language,
            int id,
            String type,
            String mode) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "deflected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        EventPayload.setDeflectionMode(event.eventData, mode);
        return event;
    }

    /**
     * Records the address and whether email enhancement was on; the boolean is boxed into the
     * payload's Boolean field.
     */
    public static AnalyticsEvent createEmailSent(@NonNull String language, int id, @NonNull String email, String type, boolean enhanced) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "email_sent";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setToEmail(event.eventData, email);
        EventPayload.setEmailEnhancementEnabled(event.eventData, enhanced);
        if (!TextUtils.isEmpty(type)) {
            EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        }
        return event;
    }

    /**
     * Like createDeflected but also records the phone number, which may be null here, unlike in
     * createPhoneDialed.
     */
    public static AnalyticsEvent createDeflectedToPhone(
            @NonNull String language,
            int id,
            String type,
            String mode,
            String phoneNumber) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "deflected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        EventPayload.setDeflectionMode(event.eventData, mode);
        EventPayload.setToPhoneNumber(event.eventData, phoneNumber);
        return event;
    }

    /**
     * Same payload as createEmailSent; the two differ only in the event name "email_selected".
     */
    public static AnalyticsEvent createEmailSelected(@NonNull String language, int id, @NonNull String email, String type, boolean enhanced) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "email_selected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setToEmail(event.eventData, email);
        EventPayload.setEmailEnhancementEnabled(event.eventData, enhanced);
        if (!TextUtils.isEmpty(type)) {
            EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        }
        return event;
    }

    /**
     * Parameter order differs from the other factories (type before email, id last), so call sites
     * must follow it; the mode is fixed to "email".
     */
    public static AnalyticsEvent createDeflectedByEmail(
            @NonNull String language,
            String type,
            @NonNull String email,
            int id) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = "deflected";
        EventPayload.setLanguage(event.eventData, language);
        EventPayload.setMenuId(event.eventData, id);
        EventPayload.setDeflectionType(event.eventData, normalizeDeflectionType(type));
        EventPayload.setDeflectionMode(event.eventData, "email");
        EventPayload.setToEmail(event.eventData, email);
        return event;
    }

    /**
     * Maps older deflection type names to current ones and passes any other non-empty value
     * through unchanged; null and empty input, both caught by TextUtils.isEmpty, give null. For
     * example "after_hour_deflection" becomes "after_hours" and "temporary_redirection" becomes
     * "manual_redirection".
     */
    public static String normalizeDeflectionType(String source) {
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("temporary_redirection")) {
                source = "manual_redirection";
            } else if (source.equals("over_capacity_deflection")) {
                source = "over_capacity";
            } else if (source.equals("after_hour_deflection")) {
                source = "after_hours";
            }
            return source;
        }
        return null;
    }

    /**
     * Payload fields are sent under snake_case keys; the boxed Integer and Boolean fields let an
     * unset value stay null instead of defaulting to 0 or false.
     */
    public static final class EventPayload {
        @SerializedName("lang")
        @NonNull
        private String language;

        @SerializedName("deflection_mode")
        private String deflectionMode;

        @SerializedName("deflection_type")
        private String deflectionType;

        @SerializedName("menu_id")
        private Integer menuId;

        @SerializedName("to_url")
        @NonNull
        private String toUrl;

        @SerializedName("to_email")
        @NonNull
        private String toEmail;

        @SerializedName("to_phone_number")
        private String toPhoneNumber;

        @SerializedName("call_id")
        private Integer callId;

        @SerializedName("to_menu_id")
        private Integer toMenuId;

        @SerializedName("enhanced")
        private Boolean isEmailEnhancementEnabled;

        /**
         * Each setter is static, writes one field of the given payload and returns the value it
         * stored, so a call can also be used inline.
         */
        public static String setDeflectionType(EventPayload eventPayload, String deflectionType) {
            eventPayload.deflectionType = deflectionType;
            return deflectionType;
        }

        public static String setDeflectionMode(EventPayload eventPayload, String deflectionMode) {
            eventPayload.deflectionMode = deflectionMode;
            return deflectionMode;
        }

        public static String setLanguage(EventPayload eventPayload, String language) {
            eventPayload.language = language;
            return language;
        }

        /**
         * Takes an Integer, so the int ids passed by the factories are autoboxed here.
         */
        public static Integer setMenuId(EventPayload eventPayload, Integer menuId) {
            eventPayload.menuId = menuId;
            return menuId;
        }

        public static Integer setCallId(EventPayload eventPayload, Integer callId) {
            eventPayload.callId = callId;
            return callId;
        }

        public static String setToUrl(EventPayload eventPayload, String toUrl) {
            eventPayload.toUrl = toUrl;
            return toUrl;
        }

        public static String setToEmail(EventPayload eventPayload, String toEmail) {
            eventPayload.toEmail = toEmail;
            return toEmail;
        }

        public static String setToPhoneNumber(EventPayload eventPayload, String toPhoneNumber) {
            eventPayload.toPhoneNumber = toPhoneNumber;
            return toPhoneNumber;
        }

        public static Integer setToMenuId(EventPayload eventPayload, Integer toMenuId) {
            eventPayload.toMenuId = toMenuId;
            return toMenuId;
        }

        public static Boolean setEmailEnhancementEnabled(EventPayload eventPayload, Boolean enabled) {
            eventPayload.isEmailEnhancementEnabled = enabled;
            return enabled;
        }
    }
}
