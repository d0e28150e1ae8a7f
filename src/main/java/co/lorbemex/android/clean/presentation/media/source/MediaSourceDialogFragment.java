package co.lorbemex.android.clean.presentation.media.source;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.CaptureRequestBuilder;
import co.lorbemex.android.CountdownPresenter;
import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.FileUtils;
import co.lorbemex.android.IoUtils;
import co.lorbemex.android.LocaleUtils;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.MediaConvertCallback;
import co.lorbemex.android.PermissionHelper;
import co.lorbemex.android.R;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.StringBuilderFactory;
import co.lorbemex.android.UploadRepository;
import co.lorbemex.android.VideoCaptureView;
import co.lorbemex.android.clean.presentation.email.EmailAlertDialogFragment;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class MediaSourceDialogFragment extends BaseDialogFragment implements VideoCaptureView {
    /**
     * Permission request code checked in onRequestPermissionsResult; on that code the presenter
     * refreshes if camera and audio permissions are still missing.
     */
    private static final int ALERT_ACTION_REQUEST_CODE = 4;
    /**
     * Request code passed to the alert fragment created in showAlert.
     */
    public static final int DEFAULT_CODE = 0;
    /**
     * Activity request codes that onActivityResult branches on; the two "BACK" codes are only used
     * by the system camera apps launched after the in-app camera reports an error.
     */
    private static final int SELECT_MEDIA_REQUEST_CODE = 11010;
    private static final int TAKE_PHOTO_REQUEST_CODE = 11011;
    private static final int RECORD_VIDEO_REQUEST_CODE = 11012;
    private static final int TAKE_BACK_PHOTO_REQUEST_CODE = 11013;
    private static final int RECORD_BACK_VIDEO_REQUEST_CODE = 11014;
    /**
     * Byte cap given as maxFileSize to both in-app capture requests and as EXTRA_SIZE_LIMIT to the
     * system video recorder; it is also formatted into the size-limit alert text.
     */
    private static final long MAX_MEDIA_SIZE = 18000000L;
    /**
     * Argument keys read once in onCreate to fill requestKey and requestCode.
     */
    private static final String ARGS_REQUEST_CODE = "args_request_code";
    private static final String ARGS_REQUEST_KEY = "args_request_key";
    /**
     * Keys of the result bundle posted to the parent fragment manager by notifyCanceled and
     * notifyCompleted.
     */
    private static final String ALERT_REQUEST_CODE_ARG = "request_code";
    private static final String ALERT_RESULT_CODE_ARG = "result_code";
    /**
     * Built in onCreate and dereferenced without a null check by almost every callback, so those
     * callbacks rely on onCreate having run first.
     */
    public CountdownPresenter presenter23;
    /**
     * Broadcast receiver to receive converting result
     */
    @SuppressWarnings("NullableProblems")
    public final ConvertReceiver convertReceiver = new ConvertReceiver();
    /**
     * URI for photo taking
     */
    public Uri photoUri;
    /**
     * Absolute path of the file the system camera app writes into; it is saved together with
     * photoUri and read again when TAKE_BACK_PHOTO_REQUEST_CODE returns.
     */
    public String photoPath;
    /**
     * File handed to the system video recorder; it is used when that recorder returns RESULT_OK
     * without a data URI, and it is not written to the saved state.
     */
    private File backVideoFile;
    /**
     * Converting photo count restored from the saved state
     */
    public int convertingPhotoCount;
    /**
     * When null, notifyCanceled and notifyCompleted post no result at all.
     */
    public String requestKey;
    public int requestCode;

    /**
     * Public no-argument constructor that the fragment manager uses when it recreates the dialog;
     * all inputs arrive through the arguments bundle.
     */
    @Keep
    public MediaSourceDialogFragment() {
    }

    @Override
    public void notifyCanceled() {
        // Refreshes the presenter before reporting RESULT_CANCELED; unlike notifyCompleted, this
        // leaves the dialog on screen.
        presenter23.refresh();
        Bundle result = new Bundle();
        result.putInt(ALERT_REQUEST_CODE_ARG, requestCode);
        result.putInt(ALERT_RESULT_CODE_ARG, Activity.RESULT_CANCELED);
        if (requestKey != null) {
            // The parent receives the bundle through a fragment result listener registered under
            // the same key, carrying requestCode and the result code.
            getParentFragmentManager().setFragmentResult(requestKey, result);
        }
    }

    @Override
    public void notifyCompleted() {
        Bundle result = new Bundle();
        result.putInt(ALERT_REQUEST_CODE_ARG, requestCode);
        result.putInt(ALERT_RESULT_CODE_ARG, Activity.RESULT_OK);
        if (requestKey != null) {
            getParentFragmentManager().setFragmentResult(requestKey, result);
        }
        // Dismisses only after the RESULT_OK bundle has been posted.
        dismiss();
    }

    @Override
    public void openMediaPicker() {
        // The single image type only decides whether a picker app resolves; EXTRA_MIME_TYPES below
        // widens the request to images and videos, with multiple selection allowed.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, SELECT_MEDIA_REQUEST_CODE);
        } else {
            Toast.makeText(getActivity(), "No apps are available for getting a photo", Toast.LENGTH_LONG).show();
            Logger3.logWarning("No apps are available for getting a photo");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the photo fields from the saved state again at this lifecycle stage;
        // restoreState only overwrites them when the bundle is non-null.
        restoreState(savedInstanceState);
    }

    /**
     * Dispatches on the request code: library picks, in-app photo and video captures, and the
     * system camera fallbacks each have their own branch, and any code not listed here is ignored.
     */
    @Override
    @SuppressWarnings({"ConstantConditions"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_MEDIA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Subscribes the presenter to events before the picked items are processed.
                presenter23.subscribeEvents();
                // Handles picked image from gallery
                if (data.getClipData() != null) {
                    // Option of selecting multiple files
                    ClipData clipData = data.getClipData();
                    // The upper bound is min(item count, 5 minus the Selected files) and is
                    // recomputed on every pass after reloading from preferences; for example, with
                    // 3 files already Selected and 4 items picked, the bound is min(4, 2) = 2, and
                    // a negative remainder ends the loop at once.
                    int i = 0;
                    while (true) {
                        int clipCount = clipData.getItemCount();
                        UploadRepository repository = presenter23.repository;
                        List<MediaFile.Status> selectedStatuses = Collections.singletonList(MediaFile.Status.Selected);
                        repository.loadFromPreferences();
                        // Up to 5 selected attachments in total
                        if (i >= Math.min(clipCount, 5 - repository.filesByStatuses(selectedStatuses).size())) {
                            break;
                        }
                        Logger3.logDebug("Selected media data: %s (expected URI)", data.getClipData().getItemAt(i).getUri());
                        // Stops at the first item that handleSelectedMedia rejects, for instance
                        // one over the size limit, so later items in the selection are skipped.
                        if (!handleSelectedMedia(data.getClipData().getItemAt(i).getUri())) {
                            break;
                        }
                        i++;
                    }
                } else if (data.getData() != null) {
                    Logger3.logDebug("Selected media data: %s (expected URI)", data.getData());
                    // For a single pick the accept or reject result is not needed, because there
                    // is no further item to stop.
                    handleSelectedMedia(data.getData());
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                UploadRepository repository = presenter23.repository;
                // With no repository the result is dropped and the presenter refreshed.
                if (repository == null) {
                    presenter23.refresh();
                } else {
                    int count = presenter23.convertingPhotoCount;
                    // addFromIntent returns a number that is added to the converting count, so
                    // later broadcasts can bring that count back down to zero.
                    presenter23.convertingPhotoCount = repository.addFromIntent(data, 5) + count;
                }
            } else if (data != null && data.hasExtra("mcam_error")) {
                // The in-app camera failed, fall back to the system camera app
                Intent getPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                boolean isSuccessful = false;

                // Runs only if some app handles ACTION_IMAGE_CAPTURE; it creates a target file,
                // exposes it through FileProvider and starts that app.
                if (getPhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    int tempId = 0;
                    File photoFile = null;

                    try {
                        // Because tempId is 0, the prefix is "ujet_photo_0"; File.createTempFile
                        // appends its own unique part before ".jpg", so repeated captures do not
                        // collide.
                        String fileName = "ujet_photo_" + tempId;
                        photoFile = File.createTempFile(fileName, ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException e) {
                        // Error occurred while creating the File
                        Logger3.logWarning("Failed to create a file for the photo", e);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        String applicationId = getActivity().getPackageName();
                        // The authority is the package name plus ".ujet.fileprovider" and must
                        // match a FileProvider declared in the manifest, otherwise getUriForFile
                        // throws IllegalArgumentException.
                        Uri photoUri = FileProvider.getUriForFile(
                                getActivity(),
                                String.format("%s.ujet.fileprovider", applicationId),
                                photoFile);

                        getPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                        // Grants read and write on the URI to every package that can handle the
                        // intent, so whichever camera app the user picks can write the photo.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(getPhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        // Kept on the fragment, and in the saved state, so the TAKE_BACK_PHOTO
                        // result can find the file even if the fragment is recreated while the
                        // camera app is open.
                        this.photoUri = photoUri;
                        this.photoPath = photoFile.getAbsolutePath();
                        startActivityForResult(getPhotoIntent, TAKE_BACK_PHOTO_REQUEST_CODE);
                        isSuccessful = true;
                    }
                }

                Toast toast;
                // A toast is shown after every fallback attempt: the "failed to open camera" text
                // when a capture app resolves or one was started, and the "no apps" text
                // otherwise.
                if (isSuccessful || getPhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    toast = Toast.makeText(getActivity(), R.string.ujet_photo_fail_to_open_camera_android, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getActivity(), "No apps are available for taking a photo", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        } else if (requestCode == TAKE_BACK_PHOTO_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses the path remembered when the system camera was launched; the returned
                // intent is not read here.
                String path = photoPath;
                UploadRepository repository = presenter23.repository;
                if (repository == null) {
                    presenter23.refresh();
                } else {
                    int count = presenter23.convertingPhotoCount;
                    // Adds exactly one photo, so the converting count goes up by one, unlike the
                    // intent branch, which adds whatever addFromIntent returns.
                    repository.addPhotoFromPath(path, 5);
                    presenter23.convertingPhotoCount = count + 1;
                }
                // Cleared so that onSaveInstanceState stops saving a capture that has already been
                // handled.
                photoUri = null;
                photoPath = null;
            }
        } else if (requestCode == RECORD_VIDEO_REQUEST_CODE) {
            // Subscribes for every video result, including cancellations and the fallback branch.
            presenter23.subscribeEvents();
            if (resultCode == Activity.RESULT_OK) {
                Uri recordedUri = data.getData();
                if (recordedUri == null) {
                    presenter23.restart();
                    Logger3.logWarning("Recorded video data doesn't exist");
                    return;
                }
                Logger3.logDebug("Recorded video data: %s", recordedUri);
                // The returned URI's path is used directly as a filesystem path; an empty path
                // restarts the presenter instead of reaching handleRecordedFile.
                String recordedVideoFileName = recordedUri.getPath();
                if (TextUtils.isEmpty(recordedVideoFileName)) {
                    Logger3.logWarning("Filename of recorded video is null");
                    presenter23.restart();
                    return;
                }
                File recordedVideoFile = new File(recordedVideoFileName);
                handleRecordedFile(recordedVideoFile);
            } else if (data != null && data.hasExtra("mcam_error")) {
                // The in-app camera failed, fall back to the system camera app
                Intent getPhotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                boolean isSuccessful = false;

                // Same fallback pattern as the photo branch, using ACTION_VIDEO_CAPTURE and an
                // ".mp4" temp file in the external movies directory.
                if (getPhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    File videoFile = null;

                    try {
                        videoFile = File.createTempFile("ujet_video_", ".mp4", getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES));
                    } catch (Exception e) {
                        Logger3.logWarning("Failed to create a file for the recorded video", e);
                    }

                    if (videoFile != null) {
                        String applicationId = getActivity().getPackageName();
                        Uri videoUri = FileProvider.getUriForFile(
                                getActivity(),
                                String.format("%s.ujet.fileprovider", applicationId),
                                videoFile);

                        getPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        // High video quality
                        getPhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        // Caps the system recording at MAX_MEDIA_SIZE bytes and, since
                        // EXTRA_DURATION_LIMIT is in seconds, at 8 seconds.
                        getPhotoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MAX_MEDIA_SIZE);
                        getPhotoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 8);

                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(getPhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        startActivityForResult(getPhotoIntent, RECORD_BACK_VIDEO_REQUEST_CODE);
                        // Remembered so the RECORD_BACK result can fall back to this file when the
                        // recorder returns no data URI.
                        backVideoFile = videoFile;
                        isSuccessful = true;
                    }
                }

                Toast toast;
                if (isSuccessful || getPhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    toast = Toast.makeText(getActivity(), R.string.ujet_video_fail_to_open_camera_android, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getActivity(), "No apps are available for taking a photo", Toast.LENGTH_LONG);
                }
                toast.show();
            } else {
                // A plain cancellation of the in-app recorder is only logged.
                Logger3.log("Canceled recording a video");
            }
        } else if (requestCode == RECORD_BACK_VIDEO_REQUEST_CODE) {
            presenter23.subscribeEvents();
            if (resultCode == Activity.RESULT_OK) {
                // Some recorders return no data URI even after writing to EXTRA_OUTPUT, so the
                // file prepared before launch is used; if there is none, the presenter restarts.
                if (data == null || data.getData() == null) {
                    if (backVideoFile != null) {
                        handleRecordedFile(backVideoFile);
                        return;
                    }
                    presenter23.restart();
                    Logger3.logWarning("Recorded video data doesn't exist");
                    return;
                }
                Uri recordedUri = data.getData();
                File externalFilesDir = getActivity().getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    String recordedVideoFileName = recordedUri.getPath();
                    // java.io.File joins an absolute child path onto the parent, so a URI path
                    // "/a/b.mp4" resolves to "<external files dir>/a/b.mp4".
                    File recordedVideoFile = new File(externalFilesDir, recordedVideoFileName);
                    handleRecordedFile(recordedVideoFile);
                } else {
                    Logger3.logWarning("Can't get save directory path");
                    presenter23.restart();
                }

                // Revokes the read and write grants for the returned URI once the result has been
                // handled or rejected.
                getActivity().revokeUriPermission(recordedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    /**
     * Returns the first recording profile the device supports, trying 720p, 480p, 1080p and then
     * the device's high profile in that order.
     */
    public final CamcorderProfile findCamcorderProfile() {
        int[] profileQualitiesList = new int[] { CamcorderProfile.QUALITY_720P
                , CamcorderProfile.QUALITY_480P
                , CamcorderProfile.QUALITY_1080P
                , CamcorderProfile.QUALITY_HIGH
                };
        for (int profileQuality : profileQualitiesList) {
            if (CamcorderProfile.hasProfile(profileQuality)) {
                return CamcorderProfile.get(profileQuality);
            }
        }
        // Fall back to any available profile
        for (int profileQuality = 0; profileQuality < 9; profileQuality++) {
            if (CamcorderProfile.hasProfile(profileQuality)) {
                return CamcorderProfile.get(profileQuality);
            }
        }
        // A null result makes both capture launchers show a toast and stop.
        return null;
    }

    /**
     * Reads the request key and code from the arguments, builds the presenter with this fragment
     * as its view, and registers for conversion broadcasts.
     */
    @Override
    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            requestKey = arguments.getString(ARGS_REQUEST_KEY);
            requestCode = arguments.getInt(ARGS_REQUEST_CODE);
        }
        // Restores before the presenter is built so that a saved converting count carries over
        // into it.
        restoreState(savedInstanceState);
        presenter23 = new CountdownPresenter(ServiceProvider.provideMediaRepository(getActivity())
                , this
                , ServiceProvider.provideUseCaseHandler()
                , ServiceProvider.provideUserRepository(getActivity())
                , convertingPhotoCount);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("co.lorbemex.broadcast.photo.converted");
        intentFilter.addAction("co.lorbemex.broadcast.photo.convert_failed");
        // The two actions registered here are the ones ConvertReceiver compares against.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(convertReceiver, intentFilter);
    }

    /**
     * Builds the dialog from the media-source layout, tints the icon with the primary style color
     * and wires the three buttons.
     */
    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_media_source;
        builder.title = getString(R.string.ujet_common_attachment);
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        builder.gravity = Gravity.CENTER;

        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so it
        // closes through dismiss in notifyCompleted.
        final Dialog dialog = builder.setCancelable(false).build();
        ((ImageView)dialog.findViewById(R.id.icon)).setColorFilter(getStyle().getColorPrimary());

        FancyButton selectLibraryButton = (FancyButton)dialog.findViewById(R.id.select_library);
        UjetViewStyler.stylePrimaryButton(getStyle(), selectLibraryButton);
        // Each button handler goes through the presenter's view and checks that it is attached
        // before acting.
        selectLibraryButton.setOnClickListener(this::onSelectLibraryClicked);

        FancyButton takePhotoButton = (FancyButton)dialog.findViewById(R.id.take_photo);
        UjetViewStyler.stylePrimaryButton(getStyle(), takePhotoButton);
        takePhotoButton.setOnClickListener(this::onTakePhotoClicked);

        FancyButton recordButton = (FancyButton)dialog.findViewById(R.id.record_media);
        UjetViewStyler.stylePrimaryButton(getStyle(), recordButton);
        recordButton.setOnClickListener(this::onRecordVideoClicked);

        restoreState(savedInstanceState);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate; the same activity must still be
        // reachable here through getActivity().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(convertReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Refresh when the camera and audio permissions were not granted
        if (requestCode == ALERT_ACTION_REQUEST_CODE) {
            // Refreshes only when the permissions are still missing after the request; when they
            // were granted, nothing is done here.
            if (!PermissionHelper.hasCameraAndAudioPermissions(getActivity())) {
                presenter23.refresh();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the presenter decide on each resume whether to finish or refresh.
        presenter23.finishOrRefresh();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The path and URI are saved only while a system camera capture is pending; the count is
        // taken from the presenter, not from the fragment field.
        if (photoUri != null) {
            outState.putString("photo_path", photoPath);
            outState.putParcelable("photo_uri", photoUri);
        }
        if (presenter23 != null) {
            outState.putInt("converting_photo_count", presenter23.convertingPhotoCount);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Keys missing from the bundle read back as null and 0.
        restoreState(savedInstanceState);
    }

    @Override
    public void showError(@NonNull String errorMessage) {
        FragmentActivity activity = getActivity();
        // isAdded() means the current activity is visible
        if (activity != null && isAdded()) {
            // Forwards the message to LocaleUtils.setLocale only when an activity exists and the
            // fragment is added.
            LocaleUtils.setLocale(activity, errorMessage);
        }
    }

    @Override
    public boolean isAttached() {
        // Used through the presenter's view reference to check attachment before opening anything.
        return this.isAdded();
    }

    /**
     * Prepares a cache subfolder for photos and starts the in-app camera in still-shot mode with
     * the best available recording profile; the result returns under TAKE_PHOTO_REQUEST_CODE.
     */
    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void showPermissionPrompt() {
        int count = 0;
        // count ends at 1 when the folder exists as a directory or could be created, deleting a
        // plain file of the same name first, and at 0 otherwise.
        File dir = new File(getActivity().getCacheDir(), "UjetPictures");
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                if (dir.delete()) {
                    if (dir.mkdirs()) {
                        count++;
                    }
                }
            } else {
                count++;
            }
        } else if (dir.mkdirs()) {
            count++;
        }

        CamcorderProfile camcorderProfile = findCamcorderProfile();
        // The profile is checked before the folder result, so a missing profile shows its own
        // toast even if the folder could not be created.
        if (camcorderProfile == null) {
            Toast.makeText(getActivity(), "There is no available Camcorder profile", Toast.LENGTH_LONG).show();
            Logger3.logWarning("There is no available Camcorder profile");
            return;
        }
        int profileQuality = camcorderProfile.quality;
        int width = camcorderProfile.videoFrameWidth;
        int height = camcorderProfile.videoFrameHeight;

        if (count > 0) {
            CaptureRequestBuilder captureRequestBuilder = new CaptureRequestBuilder(this);
            captureRequestBuilder.saveDir = dir.getAbsolutePath();
            captureRequestBuilder.maxFileSize = MAX_MEDIA_SIZE;
            captureRequestBuilder.qualityProfile = profileQuality;
            captureRequestBuilder.preferredHeight = height;
            // The aspect is width divided by height as a float; a 1280 by 720 profile gives about
            // 1.778.
            captureRequestBuilder.preferredAspect = (float) width / height;
            captureRequestBuilder.stillShot = true;
            captureRequestBuilder.start(TAKE_PHOTO_REQUEST_CODE);
        } else {
            Toast.makeText(getActivity(), "Can't create a directory to save a photo", Toast.LENGTH_LONG).show();
            Logger3.logWarning("Can't create a directory to save a photo");
        }
    }

    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void showStopped() {
        // Requests the camera and audio permissions when they are missing; the return leaves
        // nothing else to run.
        if (!PermissionHelper.hasCameraAndAudioPermissions(getActivity())) {
            PermissionHelper.requestCallPermissions(this);
            return;
        }
    }

    @Override
    public void showPreview() {
        // Skips the toast when the fragment is detached, because getString and the toast need a
        // live activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        String message = getActivity().getString(R.string.ujet_video_select_error_android);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Prepares a cache subfolder for videos and starts the in-app recorder with retry and camera
     * switching allowed, auto-submit off and audio disabled; the result returns under
     * RECORD_VIDEO_REQUEST_CODE.
     */
    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void showCaptureSuccess() {
        File dir = new File(getActivity().getCacheDir(), "UjetMovies");
        boolean isSuccessful = false;

        if (dir.exists()) {
            if (!dir.isDirectory()) {
                if (dir.delete()) {
                    if (dir.mkdirs()) {
                        isSuccessful = true;
                    }
                }
            } else {
                isSuccessful = true;
            }
        } else if (dir.mkdirs()) {
            isSuccessful = true;
        }

        // Unlike the photo path, a folder failure is checked and reported before the profile
        // lookup.
        if (!isSuccessful) {
            Toast.makeText(getActivity(), "Can't create a directory to save a video", Toast.LENGTH_LONG).show();
            Logger3.logWarning("Can't create a directory to save a video");
            return;
        }

        CamcorderProfile camcorderProfile = findCamcorderProfile();
        if (camcorderProfile == null) {
            Toast.makeText(getActivity(), "There is no available Camcorder profile", Toast.LENGTH_LONG).show();
            Logger3.logWarning("There is no available Camcorder profile");
            return;
        }
        int profileQuality = camcorderProfile.quality;
        int frameRate = camcorderProfile.videoFrameRate;
        int width = camcorderProfile.videoFrameWidth;
        int height = camcorderProfile.videoFrameHeight;

        CaptureRequestBuilder captureRequestBuilder = new CaptureRequestBuilder(this);
        captureRequestBuilder.allowRetry = true;
        captureRequestBuilder.autoSubmit = false;
        captureRequestBuilder.saveDir = dir.getAbsolutePath();
        captureRequestBuilder.showPortraitWarning = false;
        captureRequestBuilder.defaultToFrontFacing = false;
        captureRequestBuilder.allowChangeCamera = true;
        captureRequestBuilder.retryExits = false;
        captureRequestBuilder.restartTimerOnRetry = false;
        captureRequestBuilder.continueTimerInPlayback = false;
        captureRequestBuilder.frameRate = frameRate;
        captureRequestBuilder.qualityProfile = profileQuality;
        captureRequestBuilder.preferredHeight = height;
        // Same width-over-height aspect as the photo request, with the profile's frame rate and
        // quality also passed through.
        captureRequestBuilder.preferredAspect = (float) width / height;
        captureRequestBuilder.maxFileSize = MAX_MEDIA_SIZE;
        captureRequestBuilder.audioDisabled = true;
        captureRequestBuilder.start(RECORD_VIDEO_REQUEST_CODE);
    }

    /**
     * Reads back the photo path, URI and converting count written by onSaveInstanceState; it is
     * called from several lifecycle callbacks, and a null bundle leaves the fields unchanged.
     */
    @SuppressWarnings("deprecation")
    public final void restoreState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            photoPath = savedInstanceState.getString("photo_path");
            photoUri = savedInstanceState.getParcelable("photo_uri");
            convertingPhotoCount = savedInstanceState.getInt("converting_photo_count");
        }
    }

    /**
     * Method to handle returned results from selecting a file
     *
     * @param uri the uri of a returned file
     */
    public final boolean handleSelectedMedia(Uri uri) {
        // Resolves the URI to a path and size, adds the file as a photo or video when the
        // presenter accepts its size, and returns whether the caller may go on to the next item.
        MediaInfo selectedMediaInfo = null;

        final String[] mediaInfo = new String[] {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
        };

        Cursor cursor = null;
        try {
            // Any exception from the query is logged and leaves the cursor null, which ends in a
            // restart with a false result.
            cursor = getActivity().getContentResolver().query(uri, mediaInfo, null, null, null);
        } catch (Exception e) {
            Logger3.logWarning("Failed to resolve the content", e);
        }
        if (cursor == null) {
            Logger3.logWarning("Couldn't resolve uri %s", uri);
        } else {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; it
                // is caught below, leaves selectedMediaInfo null and leads to a restart.
                int fileNameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                int fileSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                int mediaTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);

                // An empty cursor restarts the presenter and returns false; the finally block
                // still closes the cursor.
                if (!cursor.moveToFirst()) {
                    Logger3.logWarning("Couldn't resolve uri %s", uri);
                    presenter23.restart();
                    return false;
                }

                // Use the file directly if it exists locally, otherwise copy the content to a temp file.
                String mimeType = cursor.getString(mediaTypeIndex);
                String fileName = cursor.getString(fileNameIndex);
                long fileSize = cursor.getLong(fileSizeIndex);

                // The DATA column may be null or name a file that cannot be read directly, and in
                // that case the content is copied into the cache directory instead.
                boolean isExists = fileName != null && new File(fileName).isFile();

                if (!isExists) {
                    Logger3.logDebug("Couldn't find file with content resolver %s", uri);
                    selectedMediaInfo = convertToTempFile(uri, mimeType);
                } else {
                    selectedMediaInfo = new MediaInfo(fileName, fileSize);
                }
            } catch (IllegalArgumentException e) {
                Logger3.logWarning("Failed to get information", e);
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }

        // Reached with null info after a failed query, a missing column or a failed copy; all of
        // these restart the presenter.
        if (uri == null || selectedMediaInfo == null) {
            presenter23.restart();
        } else {
            Logger3.logDebug("Selected media information: %s", selectedMediaInfo);
            // When isExpired returns true the file is accepted; when it returns false the
            // size-limit alert below is shown.
            if (presenter23.isExpired(selectedMediaInfo.fileSize)) {
                String filename = selectedMediaInfo.filename;
                UploadRepository repository = presenter23.repository;
                if (repository == null) {
                    presenter23.refresh();
                } else {
                    String type;
                    // Content URIs take their type from the content resolver, and other URIs from
                    // the file extension; for example, a path ending in ".PNG" is lowercased to
                    // "png" before the lookup.
                    if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                        type = repository.getContext().getContentResolver().getType(uri);
                    } else {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                    // An image also raises the converting count by one, to be lowered again by a
                    // conversion broadcast.
                    if (type != null && type.startsWith("image")) {
                        int count = presenter23.convertingPhotoCount;
                        presenter23.repository.addPhotoFromPath(filename, 5);
                        presenter23.convertingPhotoCount = count + 1;
                    } else if (type != null && type.startsWith("video")) {
                        // A type that is neither image nor video adds nothing, yet the method
                        // still returns true.
                        presenter23.repository.addVideoFromPath(filename, false, new MediaConvertCallback(presenter23));
                    }
                }
                return true;
            } else {
                // The alert is filled with the cap, the size of the Selected files and the
                // remaining storage, each in megabytes; returning false ends the multi-select
                // loop.
                String errorFormat = getString(R.string.ujet_email_attachments_error_size_limit);
                String maxSize = FileUtils.toMegabytes(MAX_MEDIA_SIZE) + " MB";
                UploadRepository repository = presenter23.repository;
                String currentSize = String.valueOf(FileUtils.toMegabytes(repository.totalFileSize(Collections.singletonList(MediaFile.Status.Selected))).doubleValue()) + " MB";
                String availableSize = String.valueOf(FileUtils.toMegabytes(presenter23.repository.getRemainingStorageBytes()).doubleValue()) + " MB";
                showAlert(String.format(errorFormat, maxSize, currentSize, availableSize));

                return false;
            }
        }

        // Reached only when the URI or the media info is null, after the presenter was restarted
        // above.
        return false;
    }

    /**
     * Called when Select library button is clicked
     */
    private void onSelectLibraryClicked(View view) {
        // Does nothing when the fragment is detached or the presenter's view reports not attached.
        if (isAdded()) {
            if (presenter23.view.isAttached()) {
                presenter23.view.openMediaPicker();
            }
        }
    }

    /**
     * Called when the user click the "Take photo" button
     */
    private void onTakePhotoClicked(View view) {
        // Leads to showPermissionPrompt, which starts photo capture.
        if (isAdded()) {
            if (presenter23.view.isAttached()) {
                presenter23.view.showPermissionPrompt();
            }
        }
    }

    /**
     * Called when the user click the "Record media" button in media source dialog
     */
    private void onRecordVideoClicked(View view) {
        // Leads to showCaptureSuccess, which starts video recording.
        if (isAdded()) {
            if (presenter23.view.isAttached()) {
                presenter23.view.showCaptureSuccess();
            }
        }
    }

    /**
     * Show alert for some conditions
     *
     * @param message alert message
     */
    public final void showAlert(@NonNull final String message) {
      // Skips showing once the state is saved, because DialogFragment.show commits a transaction,
      // and a commit after state saving throws IllegalStateException.
      final FragmentManager fm = getFragmentManager();
      if (!isAdded() || fm == null || isStateSaved()) {
        return;
      }

      // The alert uses DEFAULT_CODE and this class's simple name; the other arguments are passed
      // as null, false and false.
      EmailAlertDialogFragment fragment = EmailAlertDialogFragment.newInstance(MediaSourceDialogFragment.class.getSimpleName(),
              DEFAULT_CODE,
              null,
              message,
              false,
              false);
      fragment.show(fm, EmailAlertDialogFragment.class.getSimpleName());
    }

    /**
     * Handle recorded file
     *
     * @param recordedVideoFile recorded file
     */
    public final void handleRecordedFile(File recordedVideoFile) {
        // Checks that the file exists and passes the presenter's size test, then adds it as a
        // video; a missing file restarts the presenter, and a rejected size shows the same alert
        // as handleSelectedMedia.
        if (!recordedVideoFile.isFile()) {
            Logger3.logWarning("The file of recorded file doesn't exists");
            presenter23.restart();
            return;
        }
        Logger3.logDebug("Recorded video name: %s", recordedVideoFile.getName());
        long recordedVideoFileSize = recordedVideoFile.length();

        if (presenter23.isExpired(recordedVideoFileSize)) {
            String recordedVideoFileName = recordedVideoFile.getAbsolutePath();
            // Recorded videos pass true for the second argument, while videos picked from the
            // library pass false.
            presenter23.repository.addVideoFromPath(recordedVideoFileName, true, new MediaConvertCallback(presenter23));
        } else {
            String errorFormat = getString(R.string.ujet_email_attachments_error_size_limit);
            String maxSize = FileUtils.toMegabytes(MAX_MEDIA_SIZE) + " MB";
            UploadRepository repository = presenter23.repository;
            String currentSize = String.valueOf(FileUtils.toMegabytes(repository.totalFileSize(Collections.singletonList(MediaFile.Status.Selected))).doubleValue()) + " MB";
            String availableSize = String.valueOf(FileUtils.toMegabytes(presenter23.repository.getRemainingStorageBytes()).doubleValue()) + " MB";

            showAlert(String.format(errorFormat, maxSize, currentSize, availableSize));
        }
    }

    /**
     * Convert selected media to a temporary file
     *
     * @param uri selected media uri
     * @param mimeType selected media mime type
     * @return media information struct (file path, file size)
     */
    @Nullable
    public final MediaInfo convertToTempFile(Uri uri, String mimeType) {
        // Copies the content behind the URI into a new file in the cache directory and returns its
        // path and length, or null after any failure.
        Logger3.logDebug("convert temp file %s [%s]", uri, mimeType);

        InputStream inputStream = null;

        try {
            inputStream = getActivity().getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                // The suffix is ".jpg" when the MIME type contains "image", and ".mp4" otherwise,
                // including when the type is null.
                File tempPath = File.createTempFile("temp", mimeType != null && mimeType.contains("image") ? ".jpg" : ".mp4", getActivity().getCacheDir());

                FileUtils.copyToFile(inputStream, tempPath);
                if (tempPath.isFile()) {
                    return new MediaInfo(tempPath.getAbsolutePath(), tempPath.length());
                } else {
                    Logger3.logWarning("Failed to write temp upload file");
                }
            } else {
                Logger3.logWarning("Failed to open input stream");
            }
        } catch (FileNotFoundException e) {
            Logger3.logDebug(e, "Upload file not found %s", uri);
        } catch (IOException e) {
            Logger3.logDebug(e, "Error write temp file");
        } finally {
            // Closes the stream on every path, including after a failed copy.
            IoUtils.closeQuietly(inputStream);
        }
        // Reached when the stream could not be opened, the copy failed or the file is missing
        // afterwards.
        return null;
    }

    /**
     * Broadcast receiver for converting following events:
     * - co.lorbemex.broadcast.photo.converted
     * - co.lorbemex.broadcast.photo.convert_failed
     */
    private class ConvertReceiver extends BroadcastReceiver {

        /**
         * Both actions lower the presenter's converting count, and the presenter refreshes once
         * the count reaches zero or below; with two photos converting, the first broadcast leaves
         * 1 and the second reaches 0, which triggers the refresh.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("co.lorbemex.broadcast.photo.converted".equals(intent.getAction())) {
                intent.getIntExtra("local_id", 0);
                if (--presenter23.convertingPhotoCount <= 0) {
                    presenter23.refresh();
                }
            } else if ("co.lorbemex.broadcast.photo.convert_failed".equals(intent.getAction())) {
                intent.getIntExtra("local_id", 0);
                if (--presenter23.convertingPhotoCount <= 0) {
                    presenter23.refresh();
                }
            }
        }

    }

    /**
     * Pair of file path and size in bytes, built from the media store columns or from a copied
     * temp file and used for the size check and the repository call.
     */
    public final class MediaInfo {
        public String filename;
        public long fileSize;

        public MediaInfo(String filename, long fileSize) {
            this.filename = filename;
            this.fileSize = fileSize;
        }

        @Override
        public final String toString() {
            // Gives a readable form for the debug log of the selected media.
            return StringBuilderFactory.newBuilder("[MediaInfo] filename : ")
                .append(filename)
                .append(", fileSize : ")
                .append(fileSize)
                .toString();
        }
    }
}
