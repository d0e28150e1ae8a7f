/*
 * Records the intro audio fetch on the MessageAudioController. Success stores the file name and
 * status 3 and advances its phase, while failure stores status 4 and calls playIntro.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class RecordingFileCallback(private val recorder: MessageAudioController) : TaskCallback<String> {

    override fun onTaskSuccess(fileName: String) {
        recorder.introAudioId = fileName
        recorder.introFileStatus = 3
        MessageAudioController.advancePhase(recorder)
    }

    override fun onTaskFailure() {
        recorder.introFileStatus = 4
        recorder.playIntro()
    }
}
