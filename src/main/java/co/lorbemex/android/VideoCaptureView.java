package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Contract for the capture screen: each method shows one state or prompt. showError needs a
 * non-null message.
 */
public interface VideoCaptureView extends BaseView {

    /**
     * Show user the capture has been started
     */
    void onCaptureStarted();

    /**
     * Ask the user for the required permissions
     */
    void showPermissionPrompt();

    /**
     * Show user the preview of the capture
     */
    void showPreview();

    /**
     * Show recording UI
     */
    void showRecording();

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
