package co.lorbemex.android

/**
 * Completion of the waiting messages played for one call: the call is marked as played, so its
 * messages are not played again, and the player's pending action (connecting the call) runs.
 */
internal class CommunicationResult(
    private val player: AudibleMessagePlayer,
    private val callId: Int
) : MessageAudioController.OnCompleteListener {

    override fun onComplete() {
        player.handledMessages.put(callId, true)
        if (player.playingCallId == callId) {
            val action = player.onPlaybackFinished
            player.onPlaybackFinished = null
            action?.invoke()
        }
    }
}
