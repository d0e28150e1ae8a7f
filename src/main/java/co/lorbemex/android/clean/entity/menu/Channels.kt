/*
 * Holds the channel settings read under the email, chat, video_call, voice_call and
 * external_deflection_link keys, and turns them into the list of channels to offer.
 * getEnabledChannels builds that list from each channel's flags, the chat and call entry points
 * reported by EntryPointFactory, and the company's PSTN fallback setting. It then keeps the list
 * in enabledChannels, which is transient.
 */
package co.lorbemex.android.clean.entity.menu

import androidx.annotation.Keep

import co.lorbemex.android.CallChannel
import co.lorbemex.android.CompanySettings
import co.lorbemex.android.DefaultChannel
import co.lorbemex.android.DefaultChannel2
import co.lorbemex.android.EmailChannel
import co.lorbemex.android.VoiceCallChannel
import co.lorbemex.android.VoiceChannel
import co.lorbemex.android.VoicemailChannel
import co.lorbemex.android.VoiceCallChannel2
import co.lorbemex.android.addIfEnabled
import co.lorbemex.android.bothTrue
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks
import co.lorbemex.android.commons.libs.uson.SerializedName
import co.lorbemex.android.modulemanager.EntryPointFactory

import java.io.Serializable

data class Channels @Keep constructor(
    @SerializedName("email")
    val emailChannel: EmailChannel? = null,

    @SerializedName("chat")
    val chatChannel: DefaultChannel2? = null,

    @SerializedName("video_call")
    private val videoCallChannel: DefaultChannel? = null,

    @SerializedName("voice_call")
    val voiceCallChannel: VoicemailChannel? = null,

    @SerializedName("external_deflection_link")
    private val externalDeflectionLinks: ExternalDeflectionLinks? = null,

    @Transient
    var enabledChannels: ArrayList<Channel> = ArrayList()
) : Serializable {

    /**
     * True if any of the email, chat, video or voice channels has isAfterHours set. Null channels
     * count as false, and external deflection links are not checked.
     */
    fun hasEnabledChannel(): Boolean {
        return listOf<Channel?>(emailChannel, chatChannel, videoCallChannel, voiceCallChannel)
            .any { it?.isAfterHours == true }
    }

    /**
     * Reads the parameter, not the property of the same name. Null links or an empty list give
     * false; otherwise the result is true as soon as one link is enabled.
     */
    fun hasEnabledDeflectionLink(externalDeflectionLinks: ExternalDeflectionLinks?): Boolean {
        return externalDeflectionLinks?.externalLinks?.let {
            if (it.isEmpty()) return false

            var hasEnabledDeflectionLink = false
            for (link in it) {
                if (link.enabled) {
                    hasEnabledDeflectionLink = true
                    break
                }
            }
            return hasEnabledDeflectionLink
        } ?: false
    }

    /**
     * Returns the cached list when it is not empty. Otherwise it fills that same list and returns
     * it, so an empty result is rebuilt on every call.
     */
    fun getEnabledChannels(companySettings: CompanySettings?): MutableList<Channel> {
        return enabledChannels.ifEmpty {
            enabledChannels.addIfEnabled(emailChannel?.enabled, emailChannel)
            enabledChannels.addIfEnabled(
                chatChannel?.enabled.bothTrue(EntryPointFactory.hasChatEntryPoint()),
                chatChannel
            )

            voiceCallChannel?.let {
                val hasCallEntryPoint = EntryPointFactory.hasCallEntryPoint()
                // With no call entry point this condition is true whatever isScheduleEnabled
                // holds, and the voicemail condition further down is false.
                enabledChannels.addIfEnabled(
                    it.isScheduleEnabled == true || !hasCallEntryPoint,
                    VoiceCallChannel(it, it.deflectionType)
                )

                enabledChannels.addIfEnabled(
                    it.isInstantEnabled.bothTrue(hasCallEntryPoint),
                    VoiceChannel(it)
                )
                val callChannel = CallChannel(it)
                // Without a call entry point, the call channel's enabled flag follows the
                // company's PSTN fallback setting, and it is false when companySettings is null.
                if (!hasCallEntryPoint) {
                    callChannel.enabled = companySettings?.isPstnFallbackEnabled == true
                }
                // Without a call entry point this condition is true even if there is no phone
                // number.
                enabledChannels.addIfEnabled(
                    it.hasPhoneNumber() || !hasCallEntryPoint,
                    callChannel
                )
                enabledChannels.addIfEnabled(
                    it.hasVoicemailReason() && hasCallEntryPoint,
                    VoiceCallChannel2(it)
                )
            }

            enabledChannels.addIfEnabled(videoCallChannel?.enabled, videoCallChannel)
            enabledChannels.addIfEnabled(
                externalDeflectionLinks?.enabled.bothTrue(
                    hasEnabledDeflectionLink(externalDeflectionLinks)
                ), externalDeflectionLinks
            )
            enabledChannels
        }
    }
}
