/*
 * Wraps a VoicemailChannel as a menu Channel. It exposes the voicemail reason as channelId and is
 * enabled only when a reason exists.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

internal class VoiceCallChannel2(voiceCallChannel: VoicemailChannel) :
    Channel(voiceCallChannel) {
    @JvmField
    val channelId = voiceCallChannel.voicemailReason

    init {
        enabled = voiceCallChannel.hasVoicemailReason()
    }
}
