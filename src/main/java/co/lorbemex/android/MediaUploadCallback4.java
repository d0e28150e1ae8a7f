/*
 * Reports the outcome of uploading one media file. On success the repository records the returned
 * id and a finished video status. On failure it marks the file failed and records a failed status.
 * Either way the uploader's listener, if set, gets the file in the succeeded or failed array, with
 * the other array empty.
 */
package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;
import co.lorbemex.android.commons.domain.MediaFile;

public final class MediaUploadCallback4 implements TaskCallback<UploadedMedia> {

    public final MediaUploader uploader;
    public final MediaFile file;

    public MediaUploadCallback4(MediaUploader uploader, MediaFile file) {
        this.uploader = uploader;
        this.file = file;
    }

    @Override
    public final void onTaskSuccess(UploadedMedia uploaded) {
        uploader.mediaRepository.markUploaded(file, uploaded.id);
        uploader.mediaRepository.reportCallStatus("video", "finished", 0);
        MediaUploader.UploadListener listener = uploader.listener;
        if (listener != null) {
            listener.onUploadFinished(new MediaFile[]{file}, new MediaFile[0]);
        }
    }

    @Override
    public final void onTaskFailure() {
        uploader.mediaRepository.markFailed(file);
        uploader.mediaRepository.reportCallStatus("video", "failed", 0);
        MediaUploader.UploadListener listener = uploader.listener;
        if (listener != null) {
            listener.onUploadFinished(new MediaFile[0], new MediaFile[]{file});
        }
    }
}
