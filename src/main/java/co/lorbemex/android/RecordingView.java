/*
 * View contract a recording presenter drives: starting, resetting and finishing recording,
 * progress, error and preview display, and an isRecording query.
 */
package co.lorbemex.android;

public interface RecordingView extends BaseView {

    void showError();

    void resetRecording();

    void startRecording();

    void showRecordingStarted();

    boolean isRecording();

    void finishRecording();

    void showRetry();

    void setProgress(int progress);

    void showFileName(String fileName);

    void showPreview();

    void hideRecordingView();
}
