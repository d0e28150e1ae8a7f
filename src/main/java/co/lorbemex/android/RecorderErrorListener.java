/*
 * Turns MediaRecorder errors into an Exception whose message includes the what and extra codes,
 * formatted with Locale.US, and reports it through the owner's notifyError.
 */
package co.lorbemex.android;

import android.media.MediaRecorder;

import java.util.Locale;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    public final CaptureFragment owner;

    public RecorderErrorListener(CaptureFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(MediaRecorder mr, int what, int extra) {
        String message = String.format(Locale.US, "Occurred an unexpected error on MediaRecorder what: %d, extra: %d", what, extra);
        owner.notifyError(new Exception(message));
    }
}
