/*
 * Drives the legacy android.hardware.Camera. onResume calls openCamera, which picks the front and
 * back ids, the starting position and the flash modes on the shared host, then adds a
 * CameraPreview; resetCamera undoes all of this. Photos are written as JPEG, and videos are
 * recorded to .mp4 through MediaRecorder. Every failure is logged and ends the screen with
 * finishWithError.
 */
package co.lorbemex.android;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen on the camera API: a live preview, a still shot or a video recording into
 * the caller's save_dir, handed to the host activity (openPreview / onVideoResult).
 */
public class CaptureFragment extends BaseVideoCaptureFragment {

    /**
     * Null while no camera is held. openCamera sets it, resetCamera releases it and nulls it, and
     * isCameraReady reports it.
     */
    public Camera camera;
    public CameraPreview preview;
    public ViewGroup previewFrame;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The frame is found here, before onResume adds the preview to it.
        previewFrame = (ViewGroup) view.findViewById(R.id.rootFrame);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; openCamera does nothing when a camera is already held.
        openCamera();
    }

    public final void openCamera() {
        // Repeated calls do nothing while a camera is open, and nothing opens before the host and
        // activity exist.
        if (camera != null || host == null || getActivity() == null) return;
        try {
            // Ids are searched only when neither is known yet, and the first camera of each facing
            // is kept. E.g. cameras 0 back, 1 front, 2 back give back 0 and front 1.
            if (host.getFrontCameraId() == null && host.getBackCameraId() == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && host.getFrontCameraId() == null) {
                        host.setFrontCameraId(i);
                    } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && host.getBackCameraId() == null) {
                        host.setBackCameraId(i);
                    }
                }
            }
            // Position 0 means not chosen yet. Since && binds before ||, 1 is chosen when the
            // front was asked for and exists, or when there is no back camera; otherwise 2. E.g.
            // with no extra and back id 0, 2 is chosen.
            if (host.getCameraPosition() == 0) {
                boolean front = getActivity().getIntent().getBooleanExtra("default_to_front_facing", false);
                host.setCameraPosition(front && host.getFrontCameraId() != null || host.getBackCameraId() == null ? 1 : 2);
            }
            Object id = host.getActiveCameraId();
            if (id == null) {
                // This IllegalStateException is a RuntimeException, so the catch below passes it
                // to notifyError.
                throw new IllegalStateException("No camera available");
            }
            camera = Camera.open((Integer) id);
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            // Only for still shots whose camera reports flash modes. 0 is always listed, 1 only
            // with FLASH_MODE_ON and 2 only with FLASH_MODE_AUTO, the same numbers updateControls
            // maps. E.g. a camera with only on gives [0, 1].
            if (host.isStillShot() && flashModes != null) {
                List<Integer> modes = new ArrayList<>();
                modes.add(0);
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) modes.add(1);
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) modes.add(2);
                host.setFlashModes(modes);
            }
            preview = new CameraPreview(getActivity(), camera);
            // Index 0 puts the preview beneath the frame's other children, which are drawn after
            // it.
            previewFrame.addView(preview, 0);
            refreshUi();
        } catch (RuntimeException e) {
            notifyError(e);
        }
    }

    @Override
    public boolean isCameraReady() {
        return camera != null;
    }

    @Override
    public void resetCamera() {
        // The preview is removed before the camera is released. Both are nulled so that the next
        // openCamera passes its guard.
        if (preview != null && previewFrame != null) {
            previewFrame.removeView(preview);
        }
        preview = null;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onFacingChanged() {
        // openCamera returns at once while a camera is held, so a switch only takes effect when
        // resetCamera has run before this.
        openCamera();
    }

    @Override
    public void updateControls() {
        // Flash applies only to still shots with an open camera: 1 is on, 2 is auto, and any other
        // value is off.
        if (camera == null || !host.isStillShot()) return;
        Camera.Parameters parameters = camera.getParameters();
        switch (host.getFlashMode()) {
            case 1:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case 2:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            default:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
        camera.setParameters(parameters);
    }

    @Override
    public void takePhoto() {
        // Precondition: the camera must be open (isCameraReady), as it is read without a check.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                File file = newOutputFile(".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    notifyError(e);
                    return;
                }
                // The picture arrives later, so the host is checked again before the preview
                // opens; after a failed write the method returns before this point.
                if (host != null) host.openPreview(Uri.fromFile(file));
            }
        });
    }

    @Override
    public boolean startRecording() {
        if (camera == null) return false;
        try {
            outputUri = Uri.fromFile(newOutputFile(".mp4"));
            // MediaRecorder needs this order: unlock the camera before setCamera, set sources
            // before the output format, the format before sizes and encoders, then output file,
            // prepare and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            if (!host.isAudioDisabled()) recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The profile is for the active camera and the host's quality; the host receives each
            // profile value and returns the rate to use.
            CamcorderProfile profile = CamcorderProfile.get((Integer) host.getActiveCameraId(), host.getQualityProfile());
            recorder.setVideoFrameRate(host.getVideoFrameRate(profile.videoFrameRate));
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(host.getVideoBitRate(profile.videoBitRate));
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!host.isAudioDisabled()) {
                recorder.setAudioEncodingBitRate(host.getAudioBitRate(profile.audioBitRate));
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // A limit is set only when it is positive; 0 or less leaves the size unlimited.
            if (host.getMaxAllowedFileSize() > 0) recorder.setMaxFileSize(host.getMaxAllowedFileSize());
            recorder.setOnInfoListener(new RecorderInfoListener(this));
            recorder.setOnErrorListener(new RecorderErrorListener(this));
            recorder.setOutputFile(outputUri.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failure lets go of the half-built recorder, reports the error and returns false.
            releaseRecorder();
            notifyError(e);
            return false;
        }
        // The button turns into stop only after the recorder has started.
        setButtonIcon(videoButton, host.getStopIcon());
        return super.startRecording();
    }

    @Override
    public void stopRecording(boolean reachedZero) {
        super.stopRecording(reachedZero);
        stopTimer();
        // The recorder is let go before camera.lock() takes the camera back from the unlock in
        // startRecording.
        releaseRecorder();
        if (camera != null) camera.lock();
        if (host != null) {
            host.setRecording(false);
            setButtonIcon(videoButton, host.getRecordIcon());
            // outputUri is the .mp4 set in startRecording; reachedZero is passed through
            // unchanged.
            host.onVideoResult(outputUri, reachedZero);
        }
    }

    public final void notifyError(Exception e) {
        Logger3.logWarning(e, "Capture failed");
        finishWithError(e);
    }

    /** A new file in the caller's save_dir (the cache directory when none is given). */
    public final File newOutputFile(String suffix) {
        // getActivity() is used without a check, so this needs the fragment to be attached.
        String dir = getActivity().getIntent().getStringExtra("save_dir");
        File folder = dir != null ? new File(dir) : getActivity().getCacheDir();
        // mkdirs creates any missing folders, and its result is not checked.
        folder.mkdirs();
        // The name is capture_ plus the current milliseconds plus the suffix.
        return new File(folder, "capture_" + System.currentTimeMillis() + suffix);
    }
}
