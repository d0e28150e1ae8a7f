/*
 * Pairs the value under the "lang" key with an enabled flag. An instance is built either by the
 * two-argument constructor or through the empty constructor during deserialization, and neither
 * field can be changed afterwards.
 */
package co.lorbemex.android.clean.entity.company;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * This class is used to indicate whether a specific language is enabled.
 */

public class Language {
    @SerializedName("lang")
    private String language;
    @SerializedName("enabled")
    private boolean enabled;

    public Language(String language, boolean enabled) {
        this.language = language;
        this.enabled = enabled;
    }

    public final String getLanguage() {
        return language;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    @Keep
    public Language() {}
}
