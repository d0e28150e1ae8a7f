/*
 * Reports the result of an outro audio download to a MessageAudioController. On success it stores
 * the file name and sets status 3; on failure it sets status 4. Both paths then call playPending.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class FileDownloadCallback(private val downloader: MessageAudioController) : TaskCallback<String> {
    override fun onTaskSuccess(fileName: String) {
        downloader.outroAudioId = fileName
        downloader.outroFileStatus = 3
        downloader.playPending()
    }

    override fun onTaskFailure() {
        downloader.outroFileStatus = 4
        downloader.playPending()
    }
}
