package co.lorbemex.android;

/**
 * View showing the state of a video recording.
 */
public interface VideoRecordingView extends BaseView {

    /**
     * These report recording state. VideoRecordingManager hides the whole view separately, through
     * hideRecording.
     */
    void showRecordingStarted();

    void showRecordingStopped();

    /**
     * Hide the recording view.
     */
    void hideRecording();

    /**
     * Display the preview of a video.
     *
     * @param videoThumbnail The video thumbnail to be rendered on a view.
     */
    void showVideoPreview(String videoThumbnail);

}
