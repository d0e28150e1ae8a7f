/*
 * Presents a dialog that lets the user supply a video either from a content picker or by recording
 * one, then hands the resulting file path to a controller for upload. The fragment is the
 * CallScreen passed to the VideoSmartActionController built in onCreate, and the controller's
 * callbacks (showCallMenu, showCallLoading, showCallEnded and the rest) drive the picker, the
 * cameras and the notices here. Results return through onActivityResult by request code: 12001 for
 * the picker, 12002 for the in-app capture and 12003 for the system camera fallback. Each path
 * ends in a local file that is either rejected as larger than 20,000,000 bytes or added through
 * the controller's media file manager, or else the failure is reported and the upload canceled.
 */
package co.lorbemex.android.app.request.video.source;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import co.lorbemex.android.R;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.app.request.video.preview.VideoPreviewDialogFragment;
import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.CallScreen;
import co.lorbemex.android.VideoSelectCallback;
import co.lorbemex.android.VideoSmartActionController;
import co.lorbemex.android.IoUtils;
import co.lorbemex.android.internal.UjetInternal;
import co.lorbemex.android.PermissionHelper;
import co.lorbemex.android.LocaleUtils;
import co.lorbemex.android.SmartActionsFactory;
import co.lorbemex.android.Logger3;
import co.lorbemex.android.FileUtils;
import co.lorbemex.android.FragmentTransactions;
import co.lorbemex.android.CaptureRequestBuilder;
import co.lorbemex.android.AttachVideosCache;
import co.lorbemex.android.StringBuilderFactory;
import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class VideoSourceDialogFragment extends BaseDialogFragment implements CallScreen {

    /**
     * Built in onCreate and left null when no context was available then; the dialog setup and
     * nearly every callback dereference it, so it must exist before onCreateDialog runs.
     */
    public VideoSmartActionController presenter;

    /**
     * Temp file handed to the system camera as its EXTRA_OUTPUT target; read back for request
     * 12003 when the camera returns OK without a data URI.
     */
    private File recordedVideoFile;

    @Override
    public final void dismissDialog() {
        // Dismissal here does not close the fragment itself; it asks the controller to cancel the
        // pending video upload.
        presenter.cancelVideoUpload();
    }

    @Override
    public final void showCallStarted() {
        dismiss();
    }

    @Override
    public final void showLoading() {
        // Swaps this dialog for a VideoPreviewDialogFragment under that tag, so the preview
        // replaces the source picker instead of stacking on it.
        FragmentTransactions.replaceDialogFragment(this, new VideoPreviewDialogFragment(), "VideoPreviewDialogFragment");
    }

    @Override
    public final void showCallError(@NonNull String s) {
        FragmentActivity activity = getActivity();
        if (activity != null && isAdded()) {
            // The controller's string goes to LocaleUtils.setLocale only while the fragment is
            // added to a live activity.
            LocaleUtils.setLocale(activity, s);
        }
    }

    @Override
    public final void hideCallControls() {
        // Without an activity there is no context for the string or the toast, so the error notice
        // is skipped.
        if (getActivity() == null) {
            return;
        }
        int resId = R.string.ujet_video_select_error_android;
        String message = getActivity().getString(resId);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final boolean isAttached() {
        return isAdded();
    }

    @Override
    public final void showCallMenu() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // Single selection only; the pick comes back in onActivityResult under 12001.
            startActivityForResult(intent, 12001);
        } else {
            Toast.makeText(getActivity(), "No apps are available for getting a video", Toast.LENGTH_LONG).show();
            Logger3.logWarning("No apps are available for getting a video");
        }
    }

    @Override
    public final void showCallEnded() {
        // Requests permissions only when camera or audio is missing; the answer arrives in
        // onRequestPermissionsResult.
        boolean permitted = PermissionHelper.hasCameraAndAudioPermissions(getActivity());
        if (!permitted) {
            PermissionHelper.requestCallPermissions(this);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 12002 is the in-app capture started from showCallLoading; requestVideoUpload
        // runs before the outcome is examined, for success and cancel alike.
        if (requestCode == 12002) {
            presenter.requestVideoUpload();
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    onSelectionFailed();
                    Logger3.logWarning("Recorded video data doesn't exist");
                } else {
                    Logger3.logDebug("Recorded video data: %s", uri);
                    // The URI's path component is used directly as a filesystem path; an empty
                    // path counts as a failed selection.
                    String strURI = uri.getPath();
                    if (TextUtils.isEmpty(strURI)) {
                        Logger3.logWarning("Filename of recorded video is null");
                        onSelectionFailed();
                    } else {
                        onRecordedFileReady(new File(strURI));
                    }
                }
            } else {
                // No data or no "mcam_error" extra means the user backed out: it is only logged
                // and the upload is not canceled here.
                if (data == null || !data.hasExtra("mcam_error")) {
                    Logger3.logInfo("Canceled recording a video");
                } else {
                    // The capture reported an error, so this falls back to the system video camera
                    // writing into a temp file exposed through a FileProvider URI.
                    boolean useFileProvider = false;
                    Intent intentRecordVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (intentRecordVideo.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the video should go
                        File photoFile = null;
                        try {
                            // The temp file lives in the app's external Movies directory; if
                            // creation throws, photoFile stays null and the camera is not
                            // launched.
                            photoFile = File.createTempFile(
                                    "ujet_video_", /* prefix */
                                    ".mp4", /* suffix */
                                    getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                            );
                        } catch (Exception e) {
                            Logger3.logWarning("Failed to create a file for the recorded video", e);
                        }
                        if (photoFile != null) {
                            // The authority is the package name plus ".ujet.fileprovider";
                            // getUriForFile throws IllegalArgumentException unless a provider with
                            // that authority covers the file.
                            Uri uriFile = FileProvider.getUriForFile(getActivity(),
                                    String.format("%s.ujet.fileprovider", getActivity().getPackageName()),
                                    photoFile);
                            intentRecordVideo.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
                            // Per MediaStore, quality 1 asks for high quality, the size limit is
                            // in bytes and the duration in seconds, so the camera is capped at
                            // 20,000,000 bytes or 8 seconds.
                            intentRecordVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            intentRecordVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20000000L);
                            intentRecordVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 8);

                            List<ResolveInfo> resInfoList =
                                    getActivity().getPackageManager().queryIntentActivities(intentRecordVideo, PackageManager.MATCH_DEFAULT_ONLY);
                            // Each app that can handle the capture intent gets read and write
                            // access to the output URI, so whichever one runs can write the file.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                                getActivity().grantUriPermission(packageName, uriFile, grantFlags);
                            }
                            startActivityForResult(intentRecordVideo, 12003);
                            // Remembered so the 12003 result can fall back to this file when no
                            // URI is returned.
                            recordedVideoFile = photoFile;
                            useFileProvider = true;
                        }
                    }
                    FragmentActivity activity = getActivity();
                    // The camera-failure toast appears whether or not the fallback launched; the
                    // "No apps" text shows only when nothing resolves ACTION_VIDEO_CAPTURE and no
                    // FileProvider launch happened.
                    Toast toast = useFileProvider || intentRecordVideo.resolveActivity(activity.getPackageManager()) != null
                            ? Toast.makeText(activity, R.string.ujet_video_fail_to_open_camera_android, Toast.LENGTH_LONG)
                            : Toast.makeText(activity, "No apps are available for taking a photo", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if (requestCode == 12003) {
            presenter.requestVideoUpload();
            if (resultCode == Activity.RESULT_OK) {
                // Without a returned URI, the file given as EXTRA_OUTPUT is used, and if none was
                // kept the selection fails.
                if (data == null || data.getData() == null) {
                    if (recordedVideoFile != null) {
                        onRecordedFileReady(recordedVideoFile);
                    } else {
                        onSelectionFailed();
                        Logger3.logWarning("Recorded video data doesn't exist");
                    }
                } else {
                    Uri uri = data.getData();
                    File file = getActivity().getExternalFilesDir(null);
                    if (file != null) {
                        // The returned path is resolved under the app's external files directory;
                        // isInsideDirectory rejects a path such as "../x" whose canonical form
                        // lands outside it.
                        File recordedFile = new File(file, uri.getPath());
                        if (isInsideDirectory(file, recordedFile)) {
                            onRecordedFileReady(recordedFile);
                        } else {
                            Logger3.logWarning("Recorded video is outside of the save directory");
                            onSelectionFailed();
                        }
                    } else {
                        Logger3.logWarning("Can't get save directory path");
                        onSelectionFailed();
                    }
                    // Read and write grants on the returned URI are revoked once its file has been
                    // handled, on success and failure alike.
                    getActivity().revokeUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else if (requestCode == 12001 && resultCode == Activity.RESULT_OK) {
            presenter.requestVideoUpload();
            Uri uri = data.getData();
            Logger3.logDebug("Selected video data: %s (expected URI)", data.getData());

            MediaInfo mediaInfo = null;
            // From API 29 the DATA column is not consulted and the content is always copied into
            // the cache; the MIME_TYPE column-name constant passed as the type does not contain
            // "image", so the copy gets ".mp4".
            if (Build.VERSION.SDK_INT >= 29) {
                mediaInfo = convertUriToTempFile(uri, MediaStore.Images.Media.MIME_TYPE);
            } else {
                String mimeType = null;
                // Below API 29 the resolver is asked for the file path, byte size and MIME type of
                // the pick.
                String[] filePathColumn = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.MIME_TYPE,
                };

                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver()
                            .query(uri, filePathColumn, null, null, null);
                } catch (Exception e) {
                    Logger3.logWarning("Failed to resolve the content", e);
                }

                // A null cursor leaves mediaInfo null, which leads to onSelectionFailed below.
                if (cursor == null) {
                    Logger3.logWarning("Couldn't resolve uri %s", uri);
                } else {
                    try {
                        // A missing column throws IllegalArgumentException, caught below, which
                        // also leaves mediaInfo null.
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int columnIndexSize = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        int columnIndexMimeType = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                        // Move to first row
                        if (!cursor.moveToFirst()) {
                            // An empty cursor fails at once; the finally block still closes the
                            // cursor on this early return.
                            Logger3.logWarning("Couldn't resolve uri %s", uri);
                            onSelectionFailed();
                            return;
                        }
                        mimeType = cursor.getString(columnIndexMimeType);
                        String strFilename = cursor.getString(columnIndex);
                        long fileSize = cursor.getLong(columnIndexSize);

                        // The provider's path is used directly only when it names an existing
                        // regular file; otherwise the content is copied, with the queried MIME
                        // type choosing ".jpg" or ".mp4".
                        File file = strFilename == null ? null : new File(strFilename);
                        boolean existFile = file != null && file.isFile();
                        if (existFile) {
                            mediaInfo = new MediaInfo(strFilename, fileSize);
                        } else {
                            Logger3.logDebug("Couldn't find file with content resolver %s", uri);
                            mediaInfo = convertUriToTempFile(uri, mimeType);
                        }
                    } catch (IllegalArgumentException e) {
                        Logger3.logWarning("Failed to get information", e);
                    } finally {
                        IoUtils.closeQuietly(cursor);
                    }
                }
            }

            if (mediaInfo == null) {
                onSelectionFailed();
            } else {
                Logger3.logDebug("Selected video information: %s", mediaInfo);
                // Example: 20,000,001 bytes is refused and 20,000,000 is accepted; a refusal only
                // shows the toast and does not cancel the upload.
                if (mediaInfo.size < 0 || mediaInfo.size > 20000000L) {
                    // for exceptional case
                    Toast.makeText(getActivity(), R.string.ujet_video_select_file_too_big_android, Toast.LENGTH_LONG).show();
                } else {
                    // Picked files pass false here, while recorded files pass true from
                    // onRecordedFileReady.
                    presenter.mediaFileManager.addVideoFromPath(mediaInfo.path, false, new VideoSelectCallback(presenter));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        Context context = getContext();

        // With no context the presenter is never built.
        if (context == null) {
            return;
        }

        // The controller receives this fragment as its screen, so its callbacks land in the
        // CallScreen methods above.
        presenter = new VideoSmartActionController(
                LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
                ServiceProvider.provideApiClient(context),
                UjetInternal.getCurrentUploadRepository(context),
                SmartActionsFactory.INSTANCE.get(AttachVideosCache.class),
                this,
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideUserRepository(context));
    }

    @Override
    public final Dialog onCreateDialog(Bundle saveInstanceState) {
        String title;
        // During an ongoing agent request the title is fixed; otherwise it comes from the request
        // record, with a generic string when that is empty.
        if (presenter.localRepository.isOngoingSmartActionAgentRequest()) {
            title = getContext().getString(R.string.ujet_video_title);
        } else {
            title = presenter.videoRequestRecord.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getContext().getString(R.string.ujet_in_app_ivr_call_send_media_video);
            }
        }

        // create dialog
        DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_video_source;
        builder.title = title;
        // -2 and 17 equal Android's WRAP_CONTENT and Gravity.CENTER values; the dialog is built
        // non-cancelable.
        builder.height = -2;
        builder.gravity = 17;
        final Dialog dialog = builder.setCancelable(false).build();

        // update UI
        TextView description = dialog.findViewById(R.id.description);
        String textDescription = presenter.videoRequestRecord.getDescription();
        if (TextUtils.isEmpty(textDescription)) {
            // An empty description removes the view from layout instead of leaving blank space.
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            UjetViewStyler.overrideTypeface(getStyle(), description);
            UjetViewStyler.styleSecondaryText(getStyle(), description);
            description.setText(textDescription);
        }

        // Set icon
        ((ImageView) dialog.findViewById(R.id.icon)).setColorFilter(getStyle().getColorPrimary());

        // Set up button
        FancyButton selectLibraryButton = (FancyButton) dialog.findViewById(R.id.select_library);
        UjetViewStyler.stylePrimaryButton(getStyle(), selectLibraryButton);
        selectLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The library button goes through the controller's mediaUploader and acts only
                // while it reports attached, which for this fragment is isAdded.
                if (presenter.mediaUploader.isAttached()) {
                    presenter.mediaUploader.showCallMenu();
                }
            }
        });

        FancyButton takePhotoButton = (FancyButton) dialog.findViewById(R.id.take_video);
        UjetViewStyler.stylePrimaryButton(getStyle(), takePhotoButton);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This button triggers showCallLoading on the mediaUploader, which here starts the
                // in-app video capture.
                if (presenter.mediaUploader.isAttached()) {
                    presenter.mediaUploader.showCallLoading();
                }
            }
        });

        return dialog;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 4 is handled; if camera or audio is still denied the upload is
        // canceled, and a grant needs nothing more here.
        if (requestCode == 4) {
            boolean permitted = PermissionHelper.hasCameraAndAudioPermissions(getActivity());
            if (!permitted) {
                presenter.cancelVideoUpload();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume; Android delivers onActivityResult before onResume, so after a
        // picker or camera the requestVideoUpload call above precedes this one.
        presenter.finishVideoUpload();
    }

    /**
     * Shared failure path: the error toast from hideCallControls, then the controller cancels the
     * upload.
     */
    public final void onSelectionFailed() {
        hideCallControls();
        presenter.cancelVideoUpload();
    }

    /**
     * A picked or recorded video could not be added: the same notice as a failed selection.
     */
    @Override
    public final void hideLoading() {
        hideCallControls();
    }

    @Override
    public final void showCallLoading() {
        // get directory for saving
        File mediaDir = new File(getActivity().getCacheDir(), "UjetMovies");
        // The check short-circuits: when a plain file sits at the path, mkdirs is tried only if
        // deleting it succeeded.
        boolean dirReady;
        if (mediaDir.exists()) {
            // replace a plain file in the way with a directory
            dirReady = mediaDir.isDirectory() || (mediaDir.delete() && mediaDir.mkdirs());
        } else {
            dirReady = mediaDir.mkdirs();
        }
        if (!dirReady) {
            Toast.makeText(getActivity(), "Can't create a directory to save a video", Toast.LENGTH_LONG).show();
            Logger3.logWarning("Can't create a directory to save a video");
            return;
        }

        // choose the best quality profile
        CamcorderProfile profile;
        // 720p is preferred over 480p, then 1080p, then the generic high profile; failing all
        // four, the loop takes the first profile found upward from QUALITY_LOW.
        int bestQualityProfile = -1;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            bestQualityProfile = CamcorderProfile.QUALITY_720P;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            bestQualityProfile = CamcorderProfile.QUALITY_480P;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            bestQualityProfile = CamcorderProfile.QUALITY_1080P;
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            bestQualityProfile = CamcorderProfile.QUALITY_HIGH;
        } else {
            // check all possible profiles for a camera
            for (int i = CamcorderProfile.QUALITY_LOW; i <= CamcorderProfile.QUALITY_2160P; i++) {
                if (CamcorderProfile.hasProfile(i)) {
                    bestQualityProfile = i;
                    break;
                }
            }
        }

        if (bestQualityProfile >= 0) {
            profile = CamcorderProfile.get(bestQualityProfile);
            int frameRate = profile.videoFrameRate;
            int quality = profile.quality;
            int height = profile.videoFrameHeight;
            int width = profile.videoFrameWidth;
            // Cast before dividing so 1280 by 720 gives about 1.78 instead of the integer 1.
            float aspect = (float) width / height;
            CaptureRequestBuilder builder = new CaptureRequestBuilder(this);
            builder.allowRetry = true;
            builder.stillShot = false;
            CaptureRequestBuilder request = builder.saveTo(mediaDir);
            request.showPortraitWarning = false;
            request.defaultToFrontFacing = false;
            request.allowChangeCamera = true;
            request.retryExits = false;
            request.restartTimerOnRetry = false;
            request.continueTimerInPlayback = false;
            request.frameRate = frameRate;
            request.qualityProfile = quality;
            request.preferredHeight = height;
            request.preferredAspect = aspect;
            // Same 20,000,000-byte cap as the picker; audio is off, and the result returns under
            // 12002.
            request.maxFileSize = 20000000L;
            request.audioDisabled = true;
            request.start(12002);
        } else {
            // can't find any profiles for a camera
            Toast.makeText(getActivity(), "There is no available Camcorder profile", Toast.LENGTH_LONG).show();
            Logger3.logWarning("There is no available Camcorder profile");
        }
    }

    public final void onRecordedFileReady(File file) {
        // A missing path or a directory sends the flow to the failure path.
        if (!file.isFile()) {
            Logger3.logWarning("The file of recorded file doesn't exists");
            onSelectionFailed();
            return;
        }
        Logger3.logDebug("Recorded video name: %s", file.getName());
        long fileSize = file.length();
        // An oversize recording only shows the toast and returns, without canceling, just as for a
        // picked file.
        if (fileSize < 0 || fileSize > 20000000L) {
            // for exceptional case
            Toast.makeText(getActivity(), R.string.ujet_video_select_file_too_big_android, Toast.LENGTH_LONG).show();
            return;
        }
        presenter.mediaFileManager.addVideoFromPath(file.getAbsolutePath(), true, new VideoSelectCallback(presenter));
    }

    /**
     * Compares canonical paths and appends the separator so a sibling prefix fails:
     * "/d/files2/v.mp4" does not start with "/d/files/"; an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(directoryPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the content behind the URI into a cache temp file and returns its path and length, or
     * null when no stream opens, the write leaves no file or any I/O error occurs.
     */
    public final MediaInfo convertUriToTempFile(Uri uri, String mimeType) {
        Logger3.logDebug("convert temp file %s [%s]", uri, mimeType);
        InputStream inputStream = null;
        try {
            // create a temp file and save
            inputStream = getActivity().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Logger3.logWarning("Failed to open input stream");
                return null;
            }
            // Only a type containing "image" gives ".jpg"; a null or video type gives ".mp4".
            String fileExt = mimeType != null && mimeType.contains("image") ? ".jpg" : ".mp4";
            File tempFile = File.createTempFile("temp", fileExt, getActivity().getCacheDir());
            FileUtils.copyToFile(inputStream, tempFile);
            boolean success = tempFile.isFile();
            if (success) {
                // returns selected file
                return new MediaInfo(tempFile.getAbsolutePath(), tempFile.length());
            } else {
                Logger3.logWarning("Failed to write temp upload file");
                return null;
            }
        } catch (FileNotFoundException e2) {
            Logger3.logDebug(e2, "Upload file not found %s", uri);
            return null;
        } catch (IOException e) {
            Logger3.logDebug(e, "Error write temp file");
            return null;
        } finally {
            // The input stream is closed on every path, including the early null returns.
            IoUtils.closeQuietly(inputStream);
        }
    }

    @Keep
    public VideoSourceDialogFragment() {
        // Empty constructor is required for DialogFragment recreation
    }

    /**
     * Path and byte size of a chosen video; the size is checked against the 20,000,000-byte limit
     * before upload, and toString feeds the debug log.
     */
    public final class MediaInfo {

        public String path;

        public long size;

        public MediaInfo(String filename, long fileSize) {
            this.path = filename;
            this.size = fileSize;
        }

        @Override
        public final String toString() {
            return StringBuilderFactory.newBuilder("[MediaInfo] filename : ").append(path).append(", fileSize : ").append(size).toString();
        }
    }
}
