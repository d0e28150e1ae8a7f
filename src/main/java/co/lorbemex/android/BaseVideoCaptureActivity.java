/*
 * Hosts camera capture: it checks for camera hardware, tints the system bars from the
 * primary_color extra, asks for camera and microphone permissions, and then swaps fragments in
 * R.id.container between capture, still-shot preview and video review. Options come from the
 * launching intent's extras, while the changing state (camera position and ids, flash mode,
 * recording window, pending permission request) lives in public fields that are saved to and
 * restored from the instance-state bundle. The VideoCaptureSettings methods expose that state and
 * those options. The result methods end the activity with an mcam_status extra, either image/jpeg
 * or video/mp4 data, or an mcam_error.
 */
package co.lorbemex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public abstract class BaseVideoCaptureActivity extends BaseActivity implements VideoCaptureSettings {
    // 1 = front camera, 2 = back camera
    public int cameraPosition = 0;

    /**
     * True from the permission request in onCreate until onRequestPermissionsResult, and carried
     * across recreation in the bundle.
     */
    public boolean requestingPermission;

    /**
     * Starts at 0 and changes only through cycleFlashMode, which steps through flashModes, or
     * through a restore from the bundle.
     */
    public int flashMode = 0;
    /**
     * -1 means no recording window is set; recordingEnd is always derived in setRecordingStart
     * rather than set on its own, except on restore.
     */
    public long recordingStart = -1;
    public long recordingEnd = -1;
    /**
     * -1 means no limit (see hasLengthLimit); any value of 0 or more counts as a limit.
     */
    public long lengthLimit = -1;

    /**
     * Only read and written through isRecording and setRecording; it is not saved in the bundle.
     */
    public boolean recording = false;
    /**
     * Null until setFlashModes is called; while null, cycleFlashMode does nothing and
     * isFlashUnavailable returns true.
     */
    public List<Integer> flashModes;
    /**
     * Typed as Object because an id is kept either as a String or as an Integer, and
     * onSaveInstanceState picks the bundle keys by that type.
     */
    public Object frontCameraId;
    public Object backCameraId;

    /**
     * Must return a new fragment on each call, because showCaptureFragment and discardAndRetry
     * both attach the result to a transaction.
     */
    @NonNull
    public abstract Fragment createCaptureFragment();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(
                true);
        super.onCreate(savedInstanceState);

        ActivityUtils.setupLockScreenWindow(this);

        // Either a rear or a front camera is enough; with neither, the activity shows a toast and
        // finishes before any layout is set, so none of the setup below runs.
        final boolean isCameraDetected = getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        if (!isCameraDetected) {
            Toast.makeText(this, R.string.ujet_mcam_video_capture_unsupported, Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        setContentView(R.layout.ujet_mcam_activity_videocapture);

        // 0 when the extra is absent; the same extra is passed on to the preview and review
        // fragments.
        int primaryColor = getIntent().getIntExtra("primary_color", 0);

        // This holds the isLightColor result. A light primary color is also used for the
        // navigation bar; any other color gets black. The light-status-bar flag is added only
        // for a light primary color.
        boolean isPrimaryColorDark = AppUtils.isLightColor(primaryColor);
        Window window = getWindow();
        // The status bar gets a darkened shade of the primary color, while the navigation bar gets
        // the color itself or black.
        window.setStatusBarColor(AppUtils.darken(primaryColor));
        window.setNavigationBarColor(isPrimaryColorDark ? primaryColor : Color.BLACK);
        View decorView = window.getDecorView();
        // The current flags are OR'ed with the new one so that existing system UI flags are kept.
        int flags = decorView.getSystemUiVisibility();
        if (isPrimaryColorDark) {
            decorView.setSystemUiVisibility(flags |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Permissions and the first capture fragment are handled only on a fresh start; on
        // recreation the state is read back from the bundle.
        if (savedInstanceState == null) {
            final boolean hasCameraPermission =
                    ContextColorCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED;
            final boolean hasAudioPermission =
                    ContextColorCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED;
            // The microphone is needed only for video with audio enabled.
            final boolean useRecordAudioPermission =
                    !isStillShot() && !isAudioDisabled();

            // With camera granted and audio needed but missing, only RECORD_AUDIO is requested.
            // Without camera and with audio needed but missing, both are requested. Without camera
            // in any other case, only CAMERA is requested. With camera granted and nothing else
            // missing, the list stays empty.
            final List<String> permissionList = new ArrayList<>();
            if (hasCameraPermission) {
                if (useRecordAudioPermission && !hasAudioPermission) {
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                }
            } else if (useRecordAudioPermission && !hasAudioPermission) {
                permissionList.add(Manifest.permission.CAMERA);
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            } else {
                permissionList.add(Manifest.permission.CAMERA);
            }

            if (!permissionList.isEmpty()) {
                // Request code 69 is the same code that onActivityResult matches; the capture
                // fragment is shown only once the result arrives.
                ActivityCompat.requestPermissions(this,
                        permissionList.toArray(new String[permissionList.size()]),
                        69);
                requestingPermission = true;
            } else {
                showCaptureFragment();
            }

            // length_limit is read only on a fresh start; after recreation the value comes from
            // the bundle instead.
            lengthLimit = getIntent().getLongExtra("length_limit", -1);
        } else {
            // -1 is used when the key is absent, and getActiveCameraId treats that the same as the
            // back position.
            cameraPosition = savedInstanceState.getInt("camera_position", -1);
            requestingPermission = savedInstanceState.getBoolean("requesting_permission", false);
            recordingStart = savedInstanceState.getLong("recording_start", -1);
            recordingEnd = savedInstanceState.getLong("recording_end", -1);
            lengthLimit = savedInstanceState.getLong("length_limit", -1);
            // The presence of the string key tells which type onSaveInstanceState used, so both
            // ids are read back in that same type.
            if (savedInstanceState.containsKey("front_camera_id_str")) {
                frontCameraId = savedInstanceState.getString("front_camera_id_str");
                backCameraId = savedInstanceState.getString("back_camera_id_str");
            } else {
                frontCameraId = savedInstanceState.getInt("front_camera_id_int");
                backCameraId = savedInstanceState.getInt("back_camera_id_int");
            }
            flashMode = savedInstanceState.getInt("flash_mode");
        }
        // These window flags are added on both the fresh and the restored path.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * The new fragment gets the launching intent's extras as its arguments and replaces whatever
     * is in the container.
     */
    public final void showCaptureFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createCaptureFragment();
        fragment.setArguments(getIntent().getExtras());
        transaction.replace(R.id.container, fragment).commit();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every key written here is read back under the same name in onCreate.
        outState.putInt("camera_position", cameraPosition);
        outState.putBoolean("requesting_permission", requestingPermission);
        outState.putLong("recording_start", recordingStart);
        outState.putLong("recording_end", recordingEnd);
        outState.putLong("length_limit", lengthLimit);
        // If either id is a String, both are written as Strings. Null int ids are not written.
        if (frontCameraId instanceof String || backCameraId instanceof String) {
            outState.putString("front_camera_id_str", (String) frontCameraId);
            outState.putString("back_camera_id_str", (String) backCameraId);
        } else {
            if (frontCameraId != null) {
                outState.putInt("front_camera_id_int", (int) frontCameraId);
            }
            if (backCameraId != null) {
                outState.putInt("back_camera_id_int", (int) backCameraId);
            }
        }
        outState.putInt("flash_mode", flashMode);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before the result is checked. Only grantResults[0] decides the outcome: for
        // [CAMERA, RECORD_AUDIO] with the camera granted, the capture fragment is shown whatever
        // the second result is.
        requestingPermission = false;
        // An empty result means the request was cancelled
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.ujet_mic_permission_title, Toast.LENGTH_LONG).show();
            finish();
        } else {
            showCaptureFragment();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back on a review or media preview with retry allowed discards the file and goes back to
        // capture without finishing. A capture fragment is first stopped and released, and then
        // the activity finishes.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag != null) {
            if (frag instanceof ReviewFragment && isRetryAllowed()) {
                discardAndRetry(((ReviewFragment) frag).getUri());
                return;
            } else if (frag instanceof BaseVideoCaptureFragment) {
                ((BaseVideoCaptureFragment) frag).stopAndRelease();
            } else if (frag instanceof MediaPreviewFragment && isRetryAllowed()) {
                discardAndRetry(((MediaPreviewFragment) frag).getUri());
                return;
            }
        }
        // Reached with an empty container, after stopping a capture fragment, or on a preview when
        // retry is not allowed.
        finish();
    }

    @Override
    public final void setFlashModes(List<Integer> flashModes) {
        this.flashModes = flashModes;
    }

    @Override
    public final int getFlashMode() {
        return flashMode;
    }

    public final boolean isRetryAllowed() {
        // Retry is allowed unless the intent explicitly sets allow_retry to false.
        return getIntent().getBooleanExtra("allow_retry", true);
    }

    @Override
    public final void initViews() {
        // Only logs and shows an error; setup is not stopped when the WebView is missing.
        if (WebViewErrorHelper.isWebViewMissing(getApplicationContext())) {
            Logger3.logWarning("Web view is disabled");
            WebViewErrorHelper.showWebViewError(getApplicationContext());
        }
    }

    @Override
    public final void cycleFlashMode() {
        if (flashModes == null) {
            return;
        }
        // The next entry after the current mode wraps to the start: with modes [0, 1, 2] and mode
        // 2, the index is (2 + 1) % 3 = 0, giving 0. A mode that is not in the list gives an
        // indexOf of -1, which also lands on index 0.
        flashMode =
                this.flashModes
                        .get((this.flashModes.indexOf(flashMode) + 1) % this.flashModes.size());
    }

    @Override
    public final void advanceCameraPosition() {
        // Any position other than 1, including the initial 0, moves to front (1). The switch is
        // skipped when the id of the target camera is null.
        if (cameraPosition == 1) {
            if (backCameraId == null) {
                return;
            }
            cameraPosition = 2;
        } else {
            if (frontCameraId == null) {
                return;
            }
            cameraPosition = 1;
        }
    }

    @Override
    public final void discardAndRetry(Uri output) {
        if (output != null) {
            // The file at the URI's path is deleted, and the result of delete is ignored.
            File out = new File(output.getPath());
            out.delete();
        }
        // The recording window is cleared unless auto-submit is on and restart_timer_on_retry is
        // off, in which case the running timer carries into the next attempt.
        if (!isAutoSubmit() || getIntent().getBooleanExtra("restart_timer_on_retry", false)) {
            setRecordingStart(-1);
        }
        // With retry_exits set, retry ends the activity with mcam_status 2 instead of reopening
        // capture.
        if (getIntent().getBooleanExtra("retry_exits", false)) {
            setResult(
                    Activity.RESULT_OK,
                    new Intent().putExtra("mcam_status", 2));
            finish();
        } else {
            // Same steps as showCaptureFragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = createCaptureFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public final void finishWithResult(Uri output) {
        // A null output finishes without setting a result here.
        if (output != null) {
            // The launching intent itself is reused as the result, with mcam_status 1 and a MIME
            // type chosen by isStillShot.
            setResult(
                    RESULT_OK,
                    getIntent()
                            .putExtra("mcam_status", 1)
                            .setDataAndType(output, isStillShot() ? "image/jpeg" : "video/mp4"));
        }
        finish();
    }

    @Override
    public final boolean isStillShot() {
        return getIntent().getBooleanExtra("still_shot", false);
    }

    @Override
    public final boolean isAutoSubmit() {
        return getIntent().getBooleanExtra("auto_submit", false);
    }

    @Override
    public final boolean isAudioDisabled() {
        return getIntent().getBooleanExtra("audio_disabled", false);
    }

    @Override
    public final int getCameraPosition() {
        return cameraPosition;
    }

    @Override
    public final void openPreview(Uri output) {
        // With auto-submit on, the photo is returned at once; otherwise it is shown in a retained
        // StillShotFragment that receives the URI, the retry flag and the primary color.
        if (isAutoSubmit()) {
            finishWithResult(output);
        } else {
            final boolean allowRetry = isRetryAllowed();
            final int primaryColor = getIntent().getIntExtra("primary_color", 0);
            StillShotFragment fragment = new StillShotFragment();
            fragment.setRetainInstance(true);
            Bundle args = new Bundle();
            args.putParcelable("output_uri", output);
            args.putBoolean("allow_retry", allowRetry);
            args.putInt("primary_color", primaryColor);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public final void onVideoResult(Uri output, boolean continueTimerDone) {
        // A null output always cancels with a RecordingTimeoutException. A non-null output is
        // returned at once only under auto-submit, and only when the continue timer is done, retry
        // is not allowed, or there is no length limit. For example, auto-submit with a 30 s limit,
        // retry allowed and the timer not done goes to review.
        if ((isAutoSubmit() && (continueTimerDone || !isRetryAllowed() || !hasLengthLimit()))
                || output == null) {
            if (output == null) {
                setResult(
                        Activity.RESULT_CANCELED,
                        new Intent().putExtra("mcam_error", new RecordingTimeoutException()));
                finish();
            } else {
                finishWithResult(output);
            }
        } else {
            // The timer keeps running into review only when a length limit exists and
            // continue_timer_in_playback is set; otherwise the window is cleared.
            if (!hasLengthLimit() || !getIntent().getBooleanExtra("continue_timer_in_playback", false)) {
                setRecordingStart(-1);
            }

            final boolean allowRetry = isRetryAllowed();
            final int primaryColor = getIntent().getIntExtra("primary_color", 0);
            Fragment fragment = new ReviewFragment();
            fragment.setRetainInstance(true);
            Bundle args = new Bundle();
            args.putParcelable("output_uri", output);
            args.putBoolean("allow_retry", allowRetry);
            args.putInt("primary_color", primaryColor);
            fragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public final Object getActiveCameraId() {
        // Any position other than 1 selects the back camera id.
        return cameraPosition == 1 ? frontCameraId : backCameraId;
    }

    @Override
    public final Object getFrontCameraId() {
        return frontCameraId;
    }

    @Override
    public final void setFrontCameraId(Object id) {
        frontCameraId = id;
    }

    @Override
    public final Object getBackCameraId() {
        return backCameraId;
    }

    @Override
    public final void setBackCameraId(Object id) {
        backCameraId = id;
    }

    @Override
    public final long getRecordingStart() {
        return recordingStart;
    }

    @Override
    public final void setRecordingStart(long start) {
        this.recordingStart = start;
        // The end is set only when a start is set and there is a limit: a start of 1000 with a
        // limit of 30000 gives an end of 31000, while a start of -1 or no limit gives -1.
        this.recordingEnd =
                this.recordingStart > -1 && hasLengthLimit() ?
                        this.recordingStart + this.lengthLimit :
                        -1;
    }

    @Override
    public final long getRecordingEnd() {
        return recordingEnd;
    }

    @Override
    public final boolean hasLengthLimit() {
        return lengthLimit > -1;
    }

    @Override
    public final long getLengthLimit() {
        return lengthLimit;
    }

    @Override
    public final int getQualityProfile() {
        // Falls back to profile 1 when the extra is absent.
        return getIntent().getIntExtra("quality_profile", 1);
    }

    @Override
    public final int getVideoBitRate(int def) {
        return getIntent().getIntExtra("video_bit_rate", def);
    }

    @Override
    public final int getAudioBitRate(int def) {
        return getIntent().getIntExtra("audio_encoding_bit_rate", def);
    }

    @Override
    public final int getVideoFrameRate(int def) {
        return getIntent().getIntExtra("video_frame_rate", def);
    }

    @Override
    public final long getMaxAllowedFileSize() {
        return getIntent().getLongExtra("max_allowed_file_size", -1);
    }

    @Override
    public final int getVideoPreferredHeight() {
        return getIntent().getIntExtra("video_preferred_height", 720);
    }

    @Override
    public final float getVideoAspectRatio() {
        // The default aspect ratio is 4/3, about 1.333.
        return getIntent().getFloatExtra("video_preferred_aspect", 4 / 3f);
    }

    @Override
    public final long getAutoRecordDelay() {
        // -1 when no auto_record extra is given.
        return getIntent().getLongExtra("auto_record", -1);
    }

    @Override
    public final boolean isContinueTimerInPlayback() {
        return getIntent().getBooleanExtra("continue_timer_in_playback", false);
    }

    @Override
    public final boolean isCountdownImmediately() {
        return getIntent().getBooleanExtra("countdown_immediately", false);
    }

    @Override
    public final boolean isCameraChangeLocked() {
        // Camera switching is locked unless the intent sets allow_change_camera to true.
        return !getIntent().getBooleanExtra("allow_change_camera", false);
    }

    @Override
    public final boolean isFlashUnavailable() {
        // Flash counts as unavailable for any video capture, and for still shots until flash modes
        // are supplied.
        return !isStillShot() || flashModes == null;
    }

    @Override
    public final int getFrontCameraIcon() {
        // Each icon and label getter lets an intent extra override a bundled drawable or string
        // resource id.
        return getIntent().getIntExtra("icon_front_camera", R.drawable.ujet_mcam_camera_front);
    }

    @Override
    public final int getRearCameraIcon() {
        return getIntent().getIntExtra("icon_rear_camera", R.drawable.ujet_mcam_camera_rear);
    }

    @Override
    public final int getFlashOffIcon() {
        return getIntent().getIntExtra("icon_flash_off", R.drawable.ujet_mcam_action_flash_off);
    }

    @Override
    public final int getFlashAutoIcon() {
        return getIntent().getIntExtra("icon_flash_auto", R.drawable.ujet_mcam_action_flash_auto);
    }

    @Override
    public final int getFlashOnIcon() {
        return getIntent().getIntExtra("icon_flash_on", R.drawable.ujet_mcam_action_flash);
    }

    @Override
    public final int getStillShotIcon() {
        return getIntent().getIntExtra("icon_still_shot", R.drawable.ujet_mcam_action_stillshot);
    }

    @Override
    public final int getRecordIcon() {
        return getIntent().getIntExtra("icon_record", R.drawable.ujet_mcam_action_capture);
    }

    @Override
    public final int getStopIcon() {
        return getIntent().getIntExtra("icon_stop", R.drawable.ujet_mcam_action_stop);
    }

    @Override
    public final int getPauseIcon() {
        return getIntent().getIntExtra("icon_pause", R.drawable.ujet_evp_action_pause);
    }

    @Override
    public final int getPlayIcon() {
        return getIntent().getIntExtra("icon_play", R.drawable.ujet_evp_action_play);
    }

    @Override
    public final int getConfirmLabel() {
        return getIntent().getIntExtra("label_confirm", R.string.ujet_common_ok);
    }

    @Override
    public final int getRetryLabel() {
        return getIntent().getIntExtra("label_retry", R.string.ujet_screenshot_preview_retake);
    }

    @Override
    public final boolean isRecording() {
        return recording;
    }

    @Override
    public final void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public final void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the permission request code from onCreate and shows capture whatever the
        // resultCode is.
        if (requestCode == 69) {
            showCaptureFragment();
        }
    }
}
