package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

/**
 * A voice channel is always enabled and has no sessionId. A voicemail channel is enabled only when
 * it has a phone number, and that number is stored as sessionId.
 */
internal class CallChannel : Channel {
    val sessionId: String?

    internal constructor(instantCallChannel: VoiceChannel) : super(instantCallChannel) {
        isEnabled = true
        sessionId = null
    }

    internal constructor(voiceCallChannel: VoicemailChannel) : super(voiceCallChannel) {
        isEnabled = voiceCallChannel.hasPhoneNumber()
        sessionId = voiceCallChannel.phoneNumber
    }
}
