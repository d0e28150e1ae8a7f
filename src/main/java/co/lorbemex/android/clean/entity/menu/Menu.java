/*
 * A node of the menu tree, carrying its channels, child menus, deflection settings, a redirect
 * option and an array of setting entries. The after-hours and SDK settings are picked lazily from
 * that array and cached in transient fields, which the serializer does not write. Several getters
 * substitute an empty array or a new default object for a missing value, but
 * getDeflectionToQueueSettings and getRedirect can still return null.
 */
package co.lorbemex.android.clean.entity.menu;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.menu.channel.Channel;
import co.lorbemex.android.clean.entity.menu.setting.AfterHoursMenuSetting;
import co.lorbemex.android.clean.entity.menu.setting.SdkMenuSetting;
import co.lorbemex.android.commons.libs.uson.SerializedName;
import co.lorbemex.android.CompanySettings;
import co.lorbemex.android.VoicemailChannel;
import co.lorbemex.android.DeflectionSettings;

import java.util.List;

/**
 * A single menu.
 */

public class Menu {
    @SerializedName("id")
    private int id;
    @SerializedName("parent_id")
    private int parentId;
    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;
    @SerializedName("position")
    private int position;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("channels")
    private Channels channels;
    @SerializedName("children")
    private Menu[] children;
    @SerializedName("deflection_from")
    private DeflectionSettings[] deflectionToQueueSettings;
    @SerializedName("redirection_extra")
    private MenuContactOption redirect;
    @SerializedName("settings")
    private MenuSetting[] settings;

    /**
     * These caches are public, so a value assigned here from outside is returned unchanged by the
     * matching getter instead of being looked up in settings.
     */
    public transient AfterHoursMenuSetting afterHoursMenuSetting;
    public transient SdkMenuSetting sdkMenuSetting;

    /**
     * Scans every setting entry without stopping, so when several entries carry an after-hours
     * setting the last one wins, unlike getSdkMenuSetting, which takes the first. With none, a new
     * default AfterHoursMenuSetting is cached and returned.
     */
    @NonNull
    public final AfterHoursMenuSetting getAfterHoursMenuSetting() {
        if (afterHoursMenuSetting == null) {
            for (MenuSetting menuSetting : settings == null ? new MenuSetting[0] : settings) {
                if (menuSetting.getAfterHoursMenuSetting() != null) {
                    afterHoursMenuSetting = menuSetting.getAfterHoursMenuSetting();
                }
            }
            if (afterHoursMenuSetting == null) {
                afterHoursMenuSetting = new AfterHoursMenuSetting();
            }
        }
        return afterHoursMenuSetting;
    }

    /**
     * Creates and stores an empty Channels on first access when none was deserialized, so the
     * result is never null.
     */
    public final Channels getChannels() {
        if (channels == null) {
            channels = new Channels();
        }
        return channels;
    }

    /**
     * When children is null, a new empty array is returned on each call without being stored, so
     * isLeaf still sees null.
     */
    @NonNull
    public final Menu[] getChildren() {
        return children == null ? new Menu[0] : children;
    }

    /**
     * Lists the enabled channels with no company settings passed in.
     */
    public final List<Channel> getChannelList() {
        return getChannels().getEnabledChannels((CompanySettings) null);
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    /**
     * Returns null when the menu carries no deflection settings.
     */
    public final DeflectionSettings[] getDeflectionToQueueSettings() {
        return deflectionToQueueSettings == null ? null : deflectionToQueueSettings;
    }

    /**
     * Returns the voice channel's recording option, or null when there is no voice channel.
     */
    public final String getPrimaryChannelId() {
        VoicemailChannel voiceCallChannel = getChannels().getVoiceCallChannel();
        return voiceCallChannel != null ? voiceCallChannel.getRecordingOption() : null;
    }

    public final MenuContactOption getRedirect() {
        return redirect;
    }

    /**
     * Stops at the first setting entry that has an SDK setting. When no entry has one, a new
     * default SdkMenuSetting is cached and returned.
     */
    @NonNull
    public final SdkMenuSetting getSdkMenuSetting() {
        if (sdkMenuSetting == null) {
            for (MenuSetting menuSetting : settings == null ? new MenuSetting[0] : settings) {
                if (menuSetting.getSdkMenuSetting() != null) {
                    sdkMenuSetting = menuSetting.getSdkMenuSetting();
                    break;
                }
            }
            if (sdkMenuSetting == null) {
                sdkMenuSetting = new SdkMenuSetting();
            }
        }
        return sdkMenuSetting;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * True for both a null and an empty children array.
     */
    public final boolean isLeaf() {
        return children == null || children.length == 0;
    }

    /**
     * childMenus and each of its elements must be non-null, since the loop iterates the array and
     * calls a method on every element.
     */
    public final void setChildren(Menu[] childMenus) {
        children = childMenus;
        for (Menu menu : children) {
            if (menu.getDeflectionToQueueSettings() != null) {
                menu.deflectionToQueueSettings = menu.getDeflectionToQueueSettings();
            }
        }
    }

    @Keep
    public Menu() {}
}
