/*
 * Holds the pre-session smart action settings of a menu, as deserialized from the payload, and
 * decides whether those actions can be offered for a given channel. isAvailableFor maps the
 * runtime channel class to the matching channel entry of the selected menu. It then checks that
 * entry's isPsaEnabled flag and requires at least one action status to be enabled.
 */
package co.lorbemex.android.clean.entity.psa

import androidx.annotation.Keep
import co.lorbemex.android.DefaultChannel2
import co.lorbemex.android.EmailChannel
import co.lorbemex.android.VoiceChannel
import co.lorbemex.android.VoicemailChannel
import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.Serializable

/**
 * Pre-session smart action settings of the selected menu.
 * @see [Channel.isPsaEnabled] indicates that PreSessionSmartAction is enabled for a channel.
 */
data class PreSessionSmartActionSetting @Keep constructor(
        @SerializedName("skip_enabled")
        val skipEnabled: Boolean? = null,

        @SerializedName("verification")
        val verification: PreSessionSmartActionStatus? = null,

        @SerializedName("photo")
        val photo: PreSessionSmartActionStatus? = null,

        @SerializedName("screenshot")
        val screenshot: PreSessionSmartActionStatus? = null,

        @SerializedName("video")
        val video: PreSessionSmartActionStatus? = null,

        @SerializedName("text")
        val text: PreSessionSmartActionStatus? = null
) : Serializable {
    /**
     * A null skipEnabled reads as false.
     */
    val isSkipEnabled: Boolean
        get() = skipEnabled == true

    /**
     * True if the menu's matching channel does not have PSA disabled and at least one action is enabled.
     */
    fun isAvailableFor(selectedMenu: Menu, channel: Channel?): Boolean {
        // Any other channel type, or a menu without the matching channel entry, gives false here,
        // so the result then depends only on the action statuses.
        val isPsaNotEnabled: Boolean = when (channel) {
            is VoicemailChannel, is VoiceChannel -> {
                val voiceChannel = selectedMenu.channels?.voiceCallChannel
                voiceChannel != null && !voiceChannel.isPsaEnabled
            }
            is DefaultChannel2 -> {
                // Example: if the menu's chat channel has isPsaEnabled false, this is true and the
                // method returns false even when photo is enabled.
                val chatChannel = selectedMenu.channels?.chatChannel
                chatChannel != null && !chatChannel.isPsaEnabled
            }
            is EmailChannel -> {
                val emailChannel = selectedMenu.channels?.emailChannel
                emailChannel != null && !emailChannel.isPsaEnabled
            }
            else -> false
        }
        // A null status or a null enabled counts as off; photo.enabled = true with every other
        // status null still gives true.
        val isPsaSettingsEnabled = listOf(verification, photo, video, text)
                .any { it?.enabled == true }
        return !isPsaNotEnabled && isPsaSettingsEnabled
    }
}
