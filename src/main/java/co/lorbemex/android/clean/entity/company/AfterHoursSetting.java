/*
 * Carries one flag read from the "enable_in_app" key. It stays false until deserialization sets
 * it, since no constructor takes an argument.
 */
package co.lorbemex.android.clean.entity.company;

import androidx.annotation.Keep;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * After Hours setting.
 */

public class AfterHoursSetting {
    @SerializedName("enable_in_app")
    private boolean isEnabled;

    public final boolean isEnabled() {
        return isEnabled;
    }

    @Keep
    public AfterHoursSetting() {}
}
