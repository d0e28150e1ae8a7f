/*
 * Persists post-call and post-chat rating state in SharedPreferences. It keeps a Call2 or Chat
 * payload serialized with Uson, a rate-possible flag, an already-rated flag, the chosen rating and
 * feedback, and survey answers, sign-off text and an unanswered marker. Each method that stores a
 * call payload removes the chat entry, and vice versa, so getRating, which checks the call first,
 * finds whichever was written last. shouldShowRating combines the flags with the stored payload's
 * CSAT settings. All writes use apply, so later reads in this process see them immediately.
 */
package co.lorbemex.android;

import android.content.SharedPreferences;

import co.lorbemex.android.commons.libs.uson.Uson;
import co.lorbemex.android.data.model.Chat;

public final class RateRepository {

    private static final String KEY_RATE_POSSIBLE = "co.lorbemex.android.rate.possible";
    private static final String KEY_RATE_ALREADY_RATE = "co.lorbemex.android.rate.already_rate";
    private static final String KEY_RATE_CALL = "co.lorbemex.android.rate.call";
    private static final String KEY_RATE_CHAT = "co.lorbemex.android.rate.chat";
    private static final String KEY_RATE_RATING = "co.lorbemex.android.rate.rating";
    private static final String KEY_RATE_FEEDBACK = "co.lorbemex.android.rate.feedback";
    private static final String KEY_SURVEY_ANSWERS = "co.lorbemex.android.survey.answers";
    private static final String KEY_SURVEY_SIGN_OFF = "co.lorbemex.android.survey.sign_off_text";
    private static final String KEY_SURVEY_UNANSWERED = "co.lorbemex.android.survey.unanswered";

    public final SharedPreferences preferences;
    public final Uson gson;

    public RateRepository(SharedPreferences preferences, Uson gson) {
        this.preferences = preferences;
        this.gson = gson;
    }

    /**
     * The editor performs removals before puts regardless of call order, so KEY_RATE_POSSIBLE ends
     * up true while the chat payload and already-rated flag are gone.
     */
    public final void enableCallRating(Call2 call2) {
        preferences.edit()
            .remove(KEY_RATE_CHAT)
            .remove(KEY_RATE_POSSIBLE)
            .remove(KEY_RATE_ALREADY_RATE)
            .putBoolean(KEY_RATE_POSSIBLE, true)
            .putString(KEY_RATE_CALL, gson.toJson(call2, Call2.class))
            .apply();
    }

    /**
     * Mirrors enableCallRating: the call payload and already-rated flag are dropped, rating
     * becomes possible, and the chat is stored.
     */
    public final void enableChatRating(Chat chat) {
        preferences.edit()
            .remove(KEY_RATE_CALL)
            .remove(KEY_RATE_POSSIBLE)
            .remove(KEY_RATE_ALREADY_RATE)
            .putBoolean(KEY_RATE_POSSIBLE, true)
            .putString(KEY_RATE_CHAT, gson.toJson(chat, Chat.class))
            .apply();
    }

    public final void setRatePossible(boolean possible) {
        preferences.edit().putBoolean(KEY_RATE_POSSIBLE, possible).apply();
    }

    public final boolean isRatePossible() {
        return preferences.getBoolean(KEY_RATE_POSSIBLE, false);
    }

    /**
     * Each getRating call re-reads and re-parses the stored JSON, so this can parse up to three
     * times; a missing payload or missing CSAT settings yields false.
     */
    public final boolean shouldShowRating() {
        return isRatePossible()
            && !preferences.getBoolean(KEY_RATE_ALREADY_RATE, false)
            && getRating() != null
            && getRating().getCsatSettings() != null
            && getRating().getCsatSettings().isEnabled();
    }

    /**
     * A stored call takes precedence over a stored chat; both are returned as InitConfig, and null
     * means neither parsed to an object.
     */
    public final InitConfig getRating() {
        Call2 call = gson.fromJson(preferences.getString(KEY_RATE_CALL, (String) null), Call2.class);
        if (call != null) {
            return call;
        }

        Chat chat = gson.fromJson(preferences.getString(KEY_RATE_CHAT, (String) null), Chat.class);
        if (chat != null) {
            return chat;
        }

        return null;
    }

    /**
     * Unlike enableCallRating, this swaps only the payload and leaves the possible and
     * already-rated flags as they are.
     */
    public final void saveCallRating(Call2 call2) {
        preferences.edit()
            .remove(KEY_RATE_CHAT)
            .putString(KEY_RATE_CALL, gson.toJson(call2, Call2.class))
            .apply();
    }

    /**
     * Swaps only the payload, removing any stored call and leaving both flags unchanged.
     */
    public final void saveChatRating(Chat chat) {
        preferences.edit()
            .remove(KEY_RATE_CALL)
            .putString(KEY_RATE_CHAT, gson.toJson(chat, Chat.class))
            .apply();
    }

    public final void saveRatingValue(int rating) {
        preferences.edit().putInt(KEY_RATE_RATING, rating).apply();
    }

    public final void saveFeedback(String feedback) {
        PreferenceUtils.putString(preferences, KEY_RATE_FEEDBACK, feedback);
    }

    public final void saveSurveyAnswers(Answers answers) {
        preferences.edit().putString(KEY_SURVEY_ANSWERS, gson.toJson(answers, Answers.class)).apply();
    }

    public final void saveSignOffText(String signOffText) {
        PreferenceUtils.putString(preferences, KEY_SURVEY_SIGN_OFF, signOffText);
    }

    /**
     * Sets the marker only to true; clearRatingData is what removes it.
     */
    public final void markSurveyUnanswered() {
        preferences.edit().putBoolean(KEY_SURVEY_UNANSWERED, true).apply();
    }

    /**
     * Removes the payloads, flags and survey entries; KEY_RATE_RATING and KEY_RATE_FEEDBACK are
     * not among the removed keys.
     */
    public final void clearRatingData() {
        preferences.edit()
            .remove(KEY_RATE_CALL)
            .remove(KEY_RATE_CHAT)
            .remove(KEY_RATE_POSSIBLE)
            .remove(KEY_RATE_ALREADY_RATE)
            .remove(KEY_SURVEY_UNANSWERED)
            .remove(KEY_SURVEY_ANSWERS)
            .remove(KEY_SURVEY_SIGN_OFF)
            .apply();
    }
}
