/*
 * Handles the outcome of the video selection task for VideoSmartActionController. Failure logs,
 * hides the uploader's loading state and cancels the upload; success logs the local id and shows
 * loading.
 */
package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

public final class VideoSelectCallback implements TaskCallback {

    public final VideoSmartActionController controller;

    public VideoSelectCallback(VideoSmartActionController controller) {
        this.controller = controller;
    }

    @Override
    public final void onTaskFailure() {
        Logger.logWarning("Failed to select the video");
        VideoSmartActionController controller = this.controller;
        // The loading state is touched only while the uploader is attached, but the upload is
        // cancelled either way.
        if (controller.mediaUploader.isAttached()) {
            controller.mediaUploader.hideLoading();
        }
        controller.cancelVideoUpload();
    }

    @Override
    public final void onTaskSuccess(Object data) {
        // data must be an Integer local id, or the cast throws.
        Logger.logDebug("Selected the video with local id is %d", (Integer) data);
        if (controller.mediaUploader.isAttached()) {
            controller.mediaUploader.showLoading();
        }
    }
}
