/*
 * Holds localized texts that the serializer maps from dotted keys such as call.waiting into
 * TranslatedString fields. Each of those carries a text, a type and an audio URL. Getters return
 * the field as stored, so any field the serializer never set stays null. Callers such as
 * LabelCallback therefore check both the entry and its text before use.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class TranslatedStrings {

    @SerializedName("after_hours.header")
    private TranslatedString afterHoursHeader;

    @SerializedName("after_hours.message")
    private TranslatedString afterHoursMessage;

    @SerializedName("call.connecting")
    private TranslatedString connecting;

    @SerializedName("call.holding")
    private TranslatedString holding;

    @SerializedName("pre_session_smart_action.header.description")
    private TranslatedString psaDescription;

    @SerializedName("pre_session_smart_action.header.title")
    private TranslatedString psaTitle;

    @SerializedName("call.waiting")
    private TranslatedString waiting;

    @SerializedName("call.record_a_call")
    private TranslatedString recording;

    public final TranslatedString getPsaTitle() {
        return psaTitle;
    }

    public final TranslatedString getPsaDescription() {
        return psaDescription;
    }

    public final TranslatedString getWaiting() {
        return waiting;
    }

    public final TranslatedString getConnecting() {
        return connecting;
    }

    public final TranslatedString getHolding() {
        return holding;
    }

    public final TranslatedString getRecording() {
        return recording;
    }

    public final TranslatedString getAfterHoursHeader() {
        return afterHoursHeader;
    }

    public final TranslatedString getAfterHoursMessage() {
        return afterHoursMessage;
    }

    /**
     * One localized entry with its text, its type and its audio URL; the type is read but has no
     * getter here.
     */
    public static final class TranslatedString {

        @SerializedName("text")
        private String text;

        @SerializedName("type")
        private String type;

        @SerializedName("audio_url")
        private String audioUrl;

        public final String getText() {
            return text;
        }

        public final String getAudioUrl() {
            return audioUrl;
        }
    }
}
