/*
 * The channel is enabled only when isInstantEnabled is exactly true; null counts as disabled.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

internal class VoiceChannel(voiceCallChannel: VoicemailChannel) : Channel(voiceCallChannel) {

    init {
        enabled = voiceCallChannel.isInstantEnabled == true
    }
}
