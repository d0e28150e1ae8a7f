package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile

/**
 * Wait for the uploader to successfully retrieve a presigned upload URL,
 * then begin the file upload.
 */
class MediaUploadCallback(val uploader: UjetApi, val mediaFile: MediaFile,
                          val callback: TaskCallback<String>) : TaskCallback<UploadTarget> {
    /**
     * If no upload target is obtained, the file is never uploaded and the caller only sees
     * failure.
     */
    override fun onTaskFailure() {
        callback.onTaskFailure()
    }

    /**
     * The caller's callback is passed on, so it receives the upload's own String result.
     */
    override fun onTaskSuccess(result: UploadTarget) {
        uploader.uploadFile(result, MediaUploadPart(mediaFile), callback)
    }
}
