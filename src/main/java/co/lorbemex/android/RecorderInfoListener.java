/*
 * Reacts only to MediaRecorder's max-file-size info event, showing a short toast and calling
 * stopRecording(false) on the host fragment; other info codes are ignored.
 */
package co.lorbemex.android;

import android.media.MediaRecorder;
import android.widget.Toast;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    public final CaptureFragment host;

    public RecorderInfoListener(CaptureFragment host) {
        this.host = host;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            Toast.makeText(this.host.getActivity(), R.string.ujet_mcam_file_size_limit_reached, Toast.LENGTH_SHORT).show();
            this.host.stopRecording(false);
        }
    }
}
