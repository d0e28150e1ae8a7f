/*
 * Base fragment for a camera capture screen that wires the record, still-shot, flash and facing
 * buttons to the host activity's settings, and leaves camera work to subclasses through its
 * abstract methods. The host is cast from the attaching activity in onAttach and nulled in
 * onDestroyView and onDetach, so most paths check it first. Recording begins from a button click
 * or startCountdown and goes through startRecording, which locks the screen orientation and may
 * start the once-a-second timerTick; stopRecording unlocks it. onPause and onDestroyView stop any
 * recording before stopAndRelease resets the camera, releases the recorder and stops the timer.
 * The output Uri survives recreation through the saved instance state.
 */
package co.lorbemex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import java.io.File;

public abstract class BaseVideoCaptureFragment extends Fragment implements
        View.OnClickListener,
        UriProvider {

    /**
     * Runs timerTick; startTimer creates it when needed and stopTimer sets it to null, which also
     * ends the tick loop because timerTick reposts only while this is non-null.
     */
    public Handler handler;
    public TextView durationText;
    public TextView countdownText;
    /**
     * Posts the delayed-start ticks; it is null when no delayed start is pending and is set back
     * to null once recording begins.
     */
    public Handler countdownHandler;
    public ImageButton videoButton;
    public ImageButton stillButton;
    public ImageButton flashButton;
    public ImageButton facingButton;
    /**
     * Returned by getUri, saved under "output_uri" in onSaveInstanceState and restored in
     * onViewCreated; releaseRecorder deletes the file at its path when stopping fails.
     */
    public Uri outputUri;
    public MediaRecorder recorder;
    /**
     * Tint for icons and the duration text, chosen in onViewCreated as the light or dark control
     * color depending on the background; setButtonIcon also uses it at 30% alpha for the ripple.
     */
    public int primaryColor;
    /**
     * Set once startCountdown begins a start, so repeated calls do nothing; nothing in this class
     * clears it.
     */
    public boolean starting = false;
    /**
     * Holds startRecording's result and is cleared after stopRecording, or when releaseRecorder
     * stops the recorder.
     */
    public boolean recording;
    /**
     * The attaching activity cast to VideoCaptureSettings; it is null before onAttach and after
     * onDestroyView or onDetach.
     */
    public VideoCaptureSettings host;
    /**
     * Seconds left in the visible delayed-start countdown; it stays -1 until startCountdown sets
     * it.
     */
    public int countdown = -1;

    /**
     * Get the Uri recording or recorded to
     */
    @Override
    public final Uri getUri() {
        return outputUri;
    }

    public abstract void takePhoto();

    public abstract void updateControls();

    public abstract void onFacingChanged();

    public abstract boolean isCameraReady();

    public abstract void resetCamera();

    /**
     * The camera is reset first, then the recorder is stopped and freed, then the timer is
     * cancelled. Called from onPause and onDestroyView.
     */
    public void stopAndRelease() {
        resetCamera();
        releaseRecorder();
        stopTimer();
    }

    public final int getMode() {
        // Falls back to 0 when detached, so callers such as refreshUi can run without a host.
        return host == null ? 0 : host.getCameraPosition();
    }

    public final int getRecordingLimit() {
        return (Integer) (host.getCameraPosition() == 2 ? host.getBackCameraId() : host.getFrontCameraId());
    }

    public final void startCountdown() {
        // Once starting is set, later calls take this early return. A negative auto-record delay means no delayed
        // start at all.
        if (starting) return;
        // Still-shot mode, a missing host or a detached fragment also get no delayed start;
        // starting stays false, so a later call can try again.
        if (host == null || host.isStillShot() || host.getAutoRecordDelay() < 0 || getActivity() == null) {
            countdownText.setVisibility(View.GONE);
            countdownHandler = null;
            return;
        }
        starting = true;
        facingButton.setVisibility(View.GONE);

        // A delay of zero starts recording at once, with no countdown shown.
        if (host.getAutoRecordDelay() == 0) {
            countdownText.setVisibility(View.GONE);
            recording = startRecording();
            countdownHandler = null;
            return;
        }

        countdownHandler = new Handler();
        // The record button stays disabled while the delay runs, so a click can't start a second
        // recording; both delay paths enable it again just before starting.
        videoButton.setEnabled(false);

        // A delay under one second waits once for the whole delay and shows no number; for
        // example, 500 ms starts recording after 500 ms.
        if (host.getAutoRecordDelay() < 1000) {
            countdownText.setVisibility(View.GONE);
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the start if the fragment has left its activity or recording is
                    // already on.
                    if (!isAdded() || getActivity() == null || recording) return;
                    videoButton.setEnabled(true);
                    recording = startRecording();
                    countdownHandler = null;
                }
            }, host.getAutoRecordDelay());
            return;
        }

        countdownText.setVisibility(View.VISIBLE);
        // Counts whole seconds and drops the rest: a delay of 3500 gives 3 ticks, so recording starts at
        // 3000 ms.
        countdown = (int) host.getAutoRecordDelay() / 1000;
        // Each tick decrements first and then shows the number, so a count of 3 shows 2, 1 and 0,
        // hides the text at 0 and starts recording; any other value reposts the tick one second
        // later.
        countdownHandler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null || recording) return;
                countdown--;
                countdownText.setText(Integer.toString(countdown));
                if (countdown == 0) {
                    countdownText.setVisibility(View.GONE);
                    videoButton.setEnabled(true);
                    recording = startRecording();
                    countdownHandler = null;
                } else {
                    countdownHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    public final void refreshUi() {
        // Mode 1 leaves the flash button and the controls untouched.
        if (getMode() == 1) return;
        updateFlashButton();
        updateControls();
    }

    public final void releaseRecorder() {
        if (recorder != null) {
            // stop() is called only while recording; after a failed stop the partial output file
            // is deleted, but the flag is cleared either way, and reset and release always follow
            // so the recorder is freed.
            if (recording) {
                try {
                    recorder.stop();
                } catch (Throwable t) {
                    // Don't trust that stop() won't throw any Throwable
                    //noinspection ResultOfMethodCallIgnored
                    new File(outputUri.getPath()).delete();
                    t.printStackTrace();
                }
                recording = false;
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    public final void updateFlashButton() {
        // When flash is unavailable the flash button is hidden and no icon is set.
        if (host.isFlashUnavailable()) {
            flashButton.setVisibility(View.GONE);
            return;
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        int icon;
        // Flash mode 1 picks the on icon, 2 picks the auto icon, and any other value picks the off
        // icon.
        switch (host.getFlashMode()) {
            case 1:
                icon = host.getFlashOnIcon();
                break;
            case 2:
                icon = host.getFlashAutoIcon();
                break;
            default:
                icon = host.getFlashOffIcon();
                break;
        }
        setButtonIcon(flashButton, icon);
    }

    /**
     * Ends a recording: here only the orientation lock is lifted; the camera fragments stop their
     * recorder and hand the result on.
     *
     * @param reachedZero true when the length limit ran out
     */
    public void stopRecording(boolean reachedZero) {
        // Unlocks the orientation that startRecording locked; getActivity() must not be null here.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Start and end use -1 for unset. With an end time, the text counts down with a leading
            // "-". At or past the end, the recording stops. Otherwise the time
            // elapsed since the start is shown.
            if (host == null || durationText == null) return;
            final long startTime = host.getRecordingStart();
            final long endTime = host.getRecordingEnd();
            // Example with an end time: 5000 ms before the end, the text is "-" followed by
            // formatDuration(5000); once now reaches endTime, stopRecording(true) runs.
            if (startTime != -1 || endTime != -1) {
                long now = System.currentTimeMillis();
                if (endTime != -1) {
                    if (now >= endTime) {
                        stopRecording(true);
                    } else {
                        durationText.setText(String.format("-%s",
                                AppUtils.formatDuration(endTime - now)));
                    }
                } else {
                    durationText.setText(AppUtils.formatDuration(now - startTime));
                }

                // The tick reposts itself each second only while the handler exists and a start or
                // end time is set; stopTimer nulls the handler, which ends the loop.
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    public final void startTimer() {
        // Removing the pending tick before posting keeps a single tick loop when startTimer is
        // called twice, as onResume and startRecording can both do.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(timerTick);
        }
        handler.post(timerTick);
    }

    public boolean startRecording() {
        // The elapsed timer starts here only for a length-limited host whose countdown isn't
        // immediate; in the immediate case, onResume starts it instead.
        if (host != null && host.hasLengthLimit() && !host.isCountdownImmediately()) {
            // Set the start time if there isn't one yet.
            if (host.getRecordingStart() == -1) {
                host.setRecordingStart(System.currentTimeMillis());
            }
            startTimer();
        }

        // The display rotation in degrees is mapped to a fixed orientation and requested on the
        // activity, which locks the screen while recording; 360 and any unknown value become
        // portrait.
        int displayRotation = DisplayRotationUtils.getDisplayRotation(getActivity());

        int outputOrientation;
        switch (displayRotation) {
            case 0:
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 90:
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 180:
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 270:
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case 360:
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                Log.e("Degrees", "Unknown screen orientation. Defaulting to " +
                        "portrait.");
                outputOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }

        getActivity().setRequestedOrientation(outputOrientation);

        // Marks the host as recording and returns true here; callers store the result in the
        // recording flag.
        host.setRecording(true);

        return true;
    }

    public final void stopTimer() {
        // Cancels the pending tick and drops the handler, so the next startTimer creates a new
        // one.
        if (handler != null) {
            handler.removeCallbacks(timerTick);
            handler = null;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity doesn't implement
        // VideoCaptureSettings.
        host = (VideoCaptureSettings) activity;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Clicks are routed by view id; facing and still-shot clicks are ignored until
        // isCameraReady reports true.
        if (id == R.id.facing) {
            if (!isCameraReady()) return;
            // Switching the camera facing is allowed only for a still shot or nothing is
            // recording.
            if (host.isStillShot() || !recording) {
                host.advanceCameraPosition();
                // Position 2 shows the front icon and any other position shows the rear icon. The
                // camera is then reset, the subclass reacts, and the flash button is refreshed for
                // the new camera.
                setButtonIcon(facingButton, host.getCameraPosition() == 2 ?
                        host.getFrontCameraIcon() : host.getRearCameraIcon());
                resetCamera();
                onFacingChanged();
                updateFlashButton();
            }
        } else if (id == R.id.video) {
            // The record button toggles: a stop clears the flag after stopRecording, and a start
            // stores startRecording's result.
            if (recording) {
                stopRecording(false);
                recording = false;
            } else {
                recording = startRecording();
            }
        } else if (id == R.id.stillshot) {
            if (!isCameraReady()) return;
            takePhoto();
        } else if (id == R.id.flash) {
            // Advances the host's flash mode, then redraws the flash icon and the subclass
            // controls.
            host.cycleFlashMode();
            updateFlashButton();
            updateControls();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countdownText = (TextView) view.findViewById(R.id.delayStartCountdown);
        videoButton = (ImageButton) view.findViewById(R.id.video);
        stillButton = (ImageButton) view.findViewById(R.id.stillshot);
        durationText = (TextView) view.findViewById(R.id.recordDuration);
        facingButton = (ImageButton) view.findViewById(R.id.facing);
        // The facing button is hidden when camera change is locked or on Chromium.
        if (host.isCameraChangeLocked() || AppUtils.isChromium()) {
            facingButton.setVisibility(View.GONE);
        } else {
            setButtonIcon(facingButton, host.getCameraPosition() == 2 ? host.getFrontCameraIcon() :
                    host.getRearCameraIcon());
        }
        flashButton = (ImageButton) view.findViewById(R.id.flash);
        updateFlashButton();

        // All four buttons are handled by this fragment's onClick.
        videoButton.setOnClickListener(this);
        stillButton.setOnClickListener(this);
        facingButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        Bundle args = getArguments();
        // The controls frame color comes from the "primary_color" argument, so getArguments() must
        // not be null.
        int controlsColor = args.getInt("primary_color");
        // On a dark background the controls get the light icon color and a darkened frame color.
        if (!AppUtils.isLightColor(controlsColor)) {
            primaryColor = ContextCompat.getColor(getActivity(),
                    R.color.ujet_mcam_color_light);
            // background is dark
            controlsColor = AppUtils.darken(controlsColor);
        } else {
            // background is light
            primaryColor = ContextCompat.getColor(getActivity(),
                    R.color.ujet_mcam_color_dark);
        }

        View controlsFrame = view.findViewById(R.id.controlsFrame);
        controlsFrame.setBackgroundColor(controlsColor);
        durationText.setTextColor(primaryColor);

        // The icon follows the recording state, and setRecording(false) is passed only when not recording.
        if (recorder == null || !recording) {
            setButtonIcon(videoButton, host.getRecordIcon());
            host.setRecording(false);
        } else {
            setButtonIcon(videoButton, host.getStopIcon());
        }

        // Restores the output Uri that onSaveInstanceState stored.
        if (savedInstanceState != null) {
            outputUri = savedInstanceState.getParcelable("output_uri");
        }

        // Still-shot mode hides the record button and the duration text, and shows the still-shot
        // and flash buttons.
        if (host.isStillShot()) {
            videoButton.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            stillButton.setVisibility(View.VISIBLE);
            setButtonIcon(stillButton, host.getStillShotIcon());
            flashButton.setVisibility(View.VISIBLE);
        }

        // Don't show countdown text less than 1 second
        if (host.getAutoRecordDelay() < 1000) {
            countdownText.setVisibility(View.GONE);
        } else {
            // Shows the starting count in whole seconds; for example, 3500 ms shows 3, the value
            // startCountdown counts down from.
            countdownText.setText(Long.toString(host.getAutoRecordDelay() / 1000));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null && host.hasLengthLimit()) {
            // With no start time and no immediate countdown, the full length limit is shown as remaining.
            // Otherwise a start time is ensured and the timer runs.
            if (!host.isCountdownImmediately() && host.getRecordingStart() <= -1) {
                durationText.setText(String.format("-%s", AppUtils.formatDuration(
                        host.getLengthLimit())));
            } else {
                if (host.getRecordingStart() == -1) {
                    host.setRecordingStart(System.currentTimeMillis());
                }
                startTimer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing ends any recording before the camera and recorder are released.
        if (recording) {
            stopRecording(false);
            recording = false;
        }
        stopAndRelease();
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("output_uri", outputUri);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujet_mcam_fragment_videocapture, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references and the host, then stops any recording and releases the camera
        // as onPause does.
        videoButton = stillButton = facingButton = flashButton = null;
        durationText = countdownText = null;
        host = null;
        if (recording) {
            stopRecording(false);
            recording = false;
        }
        stopAndRelease();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Cancels the activity with the exception under the "mcam_error" extra and finishes it; does
     * nothing when detached.
     */
    public final void finishWithError(Exception t) {
        final Activity a = getActivity();
        if (a != null) {
            a.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("mcam_error", t));
            a.finish();
        }
    }

    public final void setButtonIcon(ImageView iv, int drawableRes) {
        // A ripple background gets primaryColor at 30% of its alpha; for example, an opaque color
        // with alpha 255 gives round(76.5) = 77.
        if (iv.getBackground() instanceof RippleDrawable) {
            RippleDrawable rd = (RippleDrawable) iv.getBackground();
            int c = primaryColor;
            rd.setColor(ColorStateList.valueOf(Color.argb(Math.round(Color.alpha(c) * 0.3f),
                    Color.red(c), Color.green(c), Color.blue(c))));
        }
        // mutate() gives this drawable its own state, so the tint doesn't spread to other
        // drawables loaded from the same resource.
        Drawable d = AppCompatResources.getDrawable(iv.getContext(), drawableRes).mutate();
        d = DrawableCompat.wrap(d);
        DrawableCompat.setTint(d, primaryColor);
        iv.setImageDrawable(d);
    }


    public static void printSimpleName(Object object, String method) {
        ((Class<?>) object).getSimpleName();
    }
}
