/*
 * Declares what a capture host provides to its fragments: recording options such as quality, bit
 * rates, frame rate, file size and length limits; camera and flash state; icons and labels; and
 * the calls that retry, preview or finish a capture with its output URI.
 */
package co.lorbemex.android;

import android.net.Uri;

import java.util.List;

/**
 * The capture screen's settings and state, as the capture and preview fragments read them from their
 * host activity (BaseVideoCaptureActivity). Camera positions: 1 front, 2 back; flash modes: 0 off,
 * 1 on, 2 auto.
 */
public interface VideoCaptureSettings {
    void setFlashModes(List<Integer> flashModes);

    int getFlashMode();

    void cycleFlashMode();

    void advanceCameraPosition();

    void discardAndRetry(Uri output);

    void finishWithResult(Uri output);

    boolean isStillShot();

    boolean isAutoSubmit();

    boolean isAudioDisabled();

    int getCameraPosition();

    void openPreview(Uri output);

    void onVideoResult(Uri output, boolean continueTimerDone);

    /**
     * Camera ids are typed as Object, so a host may keep whatever id type its camera API uses.
     */
    Object getActiveCameraId();

    Object getFrontCameraId();

    void setFrontCameraId(Object id);

    Object getBackCameraId();

    void setBackCameraId(Object id);

    long getRecordingStart();

    void setRecordingStart(long start);

    long getRecordingEnd();

    /**
     * hasLengthLimit is separate from getLengthLimit, so a caller can ask whether a limit is set
     * before reading its value.
     */
    boolean hasLengthLimit();

    long getLengthLimit();

    int getQualityProfile();

    int getVideoBitRate(int def);

    int getAudioBitRate(int def);

    int getVideoFrameRate(int def);

    long getMaxAllowedFileSize();

    int getVideoPreferredHeight();

    float getVideoAspectRatio();

    long getAutoRecordDelay();

    boolean isContinueTimerInPlayback();

    boolean isCountdownImmediately();

    boolean isCameraChangeLocked();

    boolean isFlashUnavailable();

    int getFrontCameraIcon();

    int getRearCameraIcon();

    int getFlashOffIcon();

    int getFlashAutoIcon();

    int getFlashOnIcon();

    int getStillShotIcon();

    int getRecordIcon();

    int getStopIcon();

    int getPauseIcon();

    int getPlayIcon();

    /**
     * Labels are ints; an int passed to a TextView's setText is read as a string resource id, not
     * as text.
     */
    int getConfirmLabel();

    int getRetryLabel();

    boolean isRecording();

    void setRecording(boolean recording);

    void setCameraPosition(int cameraPosition);
}
