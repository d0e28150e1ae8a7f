/*
 * Redirect option of a menu: option names the kind of target and data holds its value. The
 * is-methods compare option exactly with "message", "phone", "url" and "voicemail", so a
 * difference in case or spacing matches none of them.
 */
package co.lorbemex.android.clean.entity.menu;

import android.text.TextUtils;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Contains redirect options that defined in menu.
 */

public class MenuContactOption {
    @SerializedName("option")
    private String option;
    @SerializedName("data")
    private String data;

    public final String getData() {
        return data;
    }

    /**
     * True for any non-empty option, including values that no is-method recognizes.
     */
    public final boolean hasOption() {
        return !TextUtils.isEmpty(option);
    }
    public final boolean isMessage() {
        return "message".equals(option);
    }
    public final boolean isPhone() {
        return "phone".equals(option);
    }
    public final boolean isUrl() {
        return "url".equals(option);
    }
    public final boolean isVoicemail() {
        return "voicemail".equals(option);
    }

    @Keep
    public MenuContactOption() {}
}
