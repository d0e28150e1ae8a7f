/*
 * Wraps a voicemail channel with a phone number; it is enabled only when isScheduleEnabled is
 * true, so null counts as disabled.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

internal class VoiceCallChannel(voiceCallChannel: VoicemailChannel, val phoneNumber: String?) : Channel(voiceCallChannel) {

    init {
        enabled = voiceCallChannel.isScheduleEnabled == true
    }
}
