/*
 * Collects camera capture options in public fields and turns them into an Intent for a capture
 * screen. The constructor takes the context and primary color from a fragment. Callers then adjust
 * fields or call saveTo, and start launches buildIntent's result through the fragment's
 * startActivityForResult under the given request code. buildIntent picks CaptureActivity2 when
 * AppUtils.isCameraAvailable returns true for the context and the stillShot flag, and
 * CaptureActivity otherwise.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.lorbemex.android.libs.materialcamera.CaptureActivity;
import co.lorbemex.android.libs.materialcamera.CaptureActivity2;
import co.lorbemex.android.ui.util.DesignUtil;

import java.io.File;

public final class CaptureRequestBuilder {

    public Context context;
    public Fragment fragment;

    public String saveDir;
    public boolean allowRetry = true;
    public boolean autoSubmit = false;
    public boolean showPortraitWarning = true;
    public boolean allowChangeCamera = true;
    public boolean defaultToFrontFacing = false;
    public boolean retryExits = false;
    public boolean restartTimerOnRetry = false;
    public boolean continueTimerInPlayback = true;
    public boolean stillShot;
    public boolean audioDisabled = false;
    /**
     * Numeric options default to -1, which leaves the matching extra out of the Intent built by
     * buildIntent.
     */
    public int frameRate = -1;
    public int preferredHeight = -1;
    public float preferredAspect = -1F;
    public int primaryColor;
    public long maxFileSize = -1;
    public int qualityProfile = -1;

    /**
     * The fragment should be attached, because getContext and getActivity return null otherwise.
     */
    public CaptureRequestBuilder(@NonNull Fragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;

        this.primaryColor = DesignUtil.resolveColor(fragment.getActivity(), R.attr.colorPrimary);
    }

    /**
     * Stores the absolute path; if this is never called, saveDir stays null and "save_dir" is put
     * with a null value.
     */
    public final CaptureRequestBuilder saveTo(File saveDir) {
        this.saveDir = saveDir.getAbsolutePath();
        return this;
    }

    public final void start(int requestCode) {
        if (fragment == null) {
            buildIntent();
            throw new NullPointerException();
        } else {
            fragment.startActivityForResult(buildIntent(), requestCode);
        }
    }

    public final Intent buildIntent() {
        final boolean camera2Available = AppUtils.isCameraAvailable(context, stillShot);
        final Class<?> captureClass = camera2Available ? CaptureActivity2.class : CaptureActivity.class;

        // length_limit and auto_record are always -1 and countdown_immediately is always false;
        // only the field-backed extras vary per builder.
        Intent intent = new Intent(context, captureClass)
                .putExtra("length_limit", -1L)
                .putExtra("allow_retry", allowRetry)
                .putExtra("auto_submit", autoSubmit)
                .putExtra("save_dir", saveDir)
                .putExtra("primary_color", primaryColor)
                .putExtra("show_portrait_warning", showPortraitWarning)
                .putExtra("allow_change_camera", allowChangeCamera)
                .putExtra("default_to_front_facing", defaultToFrontFacing)
                .putExtra("countdown_immediately", false)
                .putExtra("retry_exits", retryExits)
                .putExtra("restart_timer_on_retry", restartTimerOnRetry)
                .putExtra("continue_timer_in_playback", continueTimerInPlayback)
                .putExtra("still_shot", stillShot)
                .putExtra("auto_record", -1L)
                .putExtra("audio_disabled", audioDisabled);

        // frameRate, preferredHeight and preferredAspect are sent only when strictly positive, so
        // both 0 and -1 leave them out.
        if (this.frameRate > 0) {
            intent = intent.putExtra("video_frame_rate", frameRate);
        }
        if (this.preferredHeight > 0) {
            intent = intent.putExtra("video_preferred_height", preferredHeight);
        }
        if (this.preferredAspect > 0) {
            intent = intent.putExtra("video_preferred_aspect", preferredAspect);
        }
        // maxFileSize and qualityProfile use > -1 instead, so 0 is sent: maxFileSize 0 puts
        // "max_allowed_file_size" = 0, while frameRate 0 puts nothing.
        if (this.maxFileSize > -1) {
            intent = intent.putExtra("max_allowed_file_size", maxFileSize);
        }
        if (this.qualityProfile > -1) {
            intent = intent.putExtra("quality_profile", qualityProfile);
        }
        return intent;
    }

}
