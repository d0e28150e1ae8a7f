package co.lorbemex.android

import android.content.Context
import android.util.SparseBooleanArray

internal class AudibleMessagePlayer(context: Context, useCaseHandler: TaskExecutor, getAudibleMessages: ChatInitUseCase) {

    val state = MessageAudioController(context, useCaseHandler, getAudibleMessages)

    var playingCallId = 0

    val handledMessages = SparseBooleanArray()

    var onPlaybackFinished: (() -> Unit)? = null

    /**
     * Prevent any subsequent playbacks, and stop the current playback if any.
     */
    fun stopPlayback() {
        val audioPlayer = state.player
        val player = audioPlayer?.player
        // The player is released whenever present, and stopped first while it is playing. The phase, listener, call
        // id and finish callback are reset in every case.
        if (audioPlayer != null && player != null) {
            if (player.isPlaying) player.stop()
            player.release()
            audioPlayer.player = null
            audioPlayer.completionCallback = null
        }
        state.phase = 5
        state.listener = null
        playingCallId = 0
        onPlaybackFinished = null
    }

    fun isCallPending(call: Call2): Boolean {
        // Only calls with type code 1 can be pending. For those, a null status or one of the
        // listed statuses counts as pending.
        if (call.typeCode == 1) {
            return when (call.callStatus) {
                null, CallStatus.Scheduled, CallStatus.Queued, CallStatus.Assigned, CallStatus.VaAssigned, CallStatus.Connecting, CallStatus.Switching -> true
                else -> false
            }
        }
        return false
    }

}
