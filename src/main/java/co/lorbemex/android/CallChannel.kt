/*
 * Wraps a voice or voicemail channel as a call channel, deciding from the source whether it is
 * enabled and which session id it carries.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

internal class CallChannel : Channel {
    val sessionId: String?

    internal constructor(instantCallChannel: VoiceChannel) : super(instantCallChannel) {
        enabled = true
        sessionId = null
    }

    internal constructor(voiceCallChannel: VoicemailChannel) : super(voiceCallChannel) {
        enabled = voiceCallChannel.hasPhoneNumber()
        sessionId = voiceCallChannel.phoneNumber
    }
}
