package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Contract for the capture screen: each method shows one state or prompt. showError needs a
 * non-null message.
 */
public interface VideoCaptureView extends BaseView {

    /**
     * Report the picked or captured media as ready, and close
     */
    void notifyCompleted();

    /**
     * Report that nothing was picked
     */
    void notifyCanceled();

    /**
     * Ask the user for the required permissions
     */
    void showPermissionPrompt();

    /**
     * Show user the preview of the capture
     */
    void showPreview();

    /**
     * Let the user pick photos or videos
     */
    void openMediaPicker();

    /**
     * Show user capture has been stopped
     */
    void showStopped();

    /**
     * Show user the capture has succeeded
     */
    void showCaptureSuccess();

    /**
     * Show the given error to the user
     */
    void showError(@NonNull String error);
}
