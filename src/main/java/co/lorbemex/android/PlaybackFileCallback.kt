/*
 * Records the prompt audio fetch on the MessageAudioController. Success stores the file name and
 * status 3, failure stores status 4, and both then call playPrompt.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class PlaybackFileCallback(private val player: MessageAudioController) : TaskCallback<String> {

    override fun onTaskSuccess(fileName: String) {
        player.promptAudioId = fileName
        player.promptFileStatus = 3
        player.playPrompt()
    }

    override fun onTaskFailure() {
        player.promptFileStatus = 4
        player.playPrompt()
    }
}
