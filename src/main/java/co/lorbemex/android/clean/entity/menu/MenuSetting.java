/*
 * Single settings entry of a menu, holding an optional after-hours setting and an optional SDK
 * setting, and either getter may return null. Menu scans an array of these entries and picks the
 * first SDK setting and the last after-hours setting it finds.
 */
package co.lorbemex.android.clean.entity.menu;

import androidx.annotation.Keep;

import co.lorbemex.android.clean.entity.menu.setting.AfterHoursMenuSetting;
import co.lorbemex.android.clean.entity.menu.setting.SdkMenuSetting;
import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Menu settings.
 * Holds the after hours and SDK settings of a menu.
 */

public class MenuSetting {
    @SerializedName("after_hours")
    private AfterHoursMenuSetting afterHoursMenuSetting;
    @SerializedName("sdk")
    private SdkMenuSetting sdkMenuSetting;

    public final AfterHoursMenuSetting getAfterHoursMenuSetting() {
        return afterHoursMenuSetting;
    }

    public final SdkMenuSetting getSdkMenuSetting() {
        return sdkMenuSetting;
    }

    @Keep
    public MenuSetting() {}
}
