/*
 * Lists the display operations a call screen offers to the code that drives it, on top of
 * BaseView: connection and waiting states, call controls, progress, rating, summary and custom
 * form, location, and finishing.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.HashMap;

public interface CallView3 extends BaseView {

    void showConnecting();

    void showDialer();

    void showTitle(@NonNull String title);

    void showMessage(@NonNull String msg);

    void showError();

    void showRetry();

    void setVideoEnabled(boolean enabled);

    void setSpeaker(boolean on);

    void setMuted(boolean muted);

    /**
     * The argument is a count of seconds.
     */
    void setProgress(int seconds);

    void showHangUp();

    void showRating();

    void showStarted();

    void setHoldState(boolean hold);

    /**
     * Hold has its own flag, so hold can stay disabled while the other controls are enabled.
     */
    void setControlsEnabled(boolean enabled, boolean holdEnabled);

    void showNotice(@NonNull String notice);

    void hideLoading();

    void showWaiting();

    void showCallEnded();

    void showSummary(HashMap<String, Object> summary);

    void showCustomForm(HashMap<String, Object> customFormData);

    void showLocation(double lat, double lon, int radius);

    boolean isInForeground();

    void finish();
}
