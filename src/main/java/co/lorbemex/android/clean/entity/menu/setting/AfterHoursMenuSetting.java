/*
 * Holds the after-hours message settings as plain data: the outer class carries one nested
 * Message, and every field in both classes is bound to a key through SerializedName. Neither class
 * has setters, so values arrive only by filling the private fields directly, and the no-argument
 * constructors are marked Keep so that kind of creation still finds them.
 */
package co.lorbemex.android.clean.entity.menu.setting;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Represents after hours message settings.
 */
public class AfterHoursMenuSetting {
    /**
     * Has no initializer, so it stays null until the message key is filled, and getMessage then
     * returns null.
     */
    @SerializedName("message")
    private Message message;

    public final Message getMessage() {
        return message;
    }

    /**
     * Keep stops code shrinking from removing this otherwise unused constructor, so reflective
     * creation can still call it.
     */
    @Keep
    public AfterHoursMenuSetting() {
    }

    /**
     * Represents after hours message model used in {@link AfterHoursMenuSetting}
     */
    public static class Message {
        @SerializedName("enabled")
        private boolean isEnabled;
        @SerializedName("header")
        private String header;
        @SerializedName("text")
        private String text;
        /**
         * Filled from the customized key. Like enabled above, it reads false when that key is
         * absent.
         */
        @SerializedName("customized")
        private boolean isCustomized;

        public final String getHeader() {
            return header;
        }

        public final String getText() {
            return text;
        }

        public final boolean isCustomized() {
            return isCustomized;
        }

        public final boolean isEnabled() {
            return isEnabled;
        }

        @Keep
        public Message() {
        }
    }
}
