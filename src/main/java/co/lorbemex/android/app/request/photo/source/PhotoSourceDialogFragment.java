/*
 * Runs a dialog that lets the user add photos either by picking images from the device or by
 * taking one with the camera, and switches to the selected-photos dialog once the photos are
 * ready. Button clicks and lifecycle events go to a PhotoCapturePresenter built in onCreate, which
 * calls back through its view methods to launch the picker or camera, dismiss, or swap dialogs.
 * The presenter's requestCodeBase counts photos awaiting conversion: a successful fallback camera
 * capture raises it and each conversion broadcast lowers it. The fallback photo path and URI and
 * that counter are saved in the instance state and restored from it, so they survive recreation
 * while the camera app is open.
 */
package co.lorbemex.android.app.request.photo.source;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.CamcorderProfile;
import android.net.Uri;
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

import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.CaptureRequestBuilder;
import co.lorbemex.android.CallView6;
import co.lorbemex.android.FragmentTransactions;
import co.lorbemex.android.Logger;
import co.lorbemex.android.PermissionHelper;
import co.lorbemex.android.PhotoCapturePresenter;
import co.lorbemex.android.R;
import co.lorbemex.android.AttachPhotosState;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.SmartActionsFactory;
import co.lorbemex.android.UploadRepository;
import co.lorbemex.android.app.request.photo.selected.PhotoSelectedDialogFragment;
import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.internal.UjetInternal;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoSourceDialogFragment extends BaseDialogFragment implements CallView6 {

    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreState; renaming one stops
     * state saved under the old key from being restored.
     */
    private static final String CONVERTING_PHOTO_COUNT = "converting_photo_count";
    private static final String PHOTO_PATH = "photo_path";
    private static final String PHOTO_URI = "photo_uri";
    /**
     * Request codes that onActivityResult uses to tell apart the gallery pick, the builder-driven
     * capture and the fallback system camera capture, so they must stay distinct.
     */
    private static final int SELECT_PHOTO_REQ = 11001;
    private static final int CAPTURE_PHOTO_REQ = 11003;
    private static final int CAPTURE_PHOTO_MCAM_REQ = 11002;
    public PhotoCapturePresenter presenter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so conversion broadcasts are only
     * handled between those two calls.
     */
    public final ConversionReceiver conversionReceiver = new ConversionReceiver();
    /**
     * Set just before the fallback camera is launched, saved across recreation while photoUri is
     * non-null, and used and then cleared when that capture returns OK.
     */
    public String photoPath;
    public Uri photoUri;
    /**
     * Only seeds the presenter in onCreate. After that, the live count is
     * presenter.requestCodeBase.
     */
    public int convertingPhotoCount;

    @Keep
    public PhotoSourceDialogFragment() {
    }

    /**
     * Both buttons go through the presenter's view rather than calling the launch methods
     * directly, and do nothing once the fragment is detached.
     */
    private void onSelectLibraryClicked(View view) {
        if (isAdded() && presenter.view.isAttached()) {
            presenter.view.hideCallScreen();
        }
    }

    private void onTakePhotoClicked(View view) {
        if (isAdded() && presenter.view.isAttached()) {
            presenter.view.showEnded();
        }
    }

    @Override
    public void hideCallScreen() {
        // Opens a content picker for any image type with multiple selection allowed, and the
        // result arrives under SELECT_PHOTO_REQ. The resolveActivity check covers devices with no
        // picker, where startActivityForResult would throw ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, SELECT_PHOTO_REQ);
        } else {
            String message = "No apps are available for getting a photo";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            Logger.logWarning(message);
        }
    }

    @Override
    public void showEnded() {
        // Photos go into a subfolder of the app cache dir. If a plain file already has that name,
        // it is deleted and replaced by a directory, and folderAvailable is false when any of
        // these steps fails.
        File photoFolder = new File(getActivity().getCacheDir(), "UjetPictures");
        boolean folderAvailable;
        if (photoFolder.exists()) {
            folderAvailable = photoFolder.isDirectory() || (photoFolder.delete() && photoFolder.mkdirs());
        } else {
            folderAvailable = photoFolder.mkdirs();
        }
        // Picks a camcorder profile to size the capture: 720p first, then 480p, 1080p and the
        // device's high profile, and last the first quality id from 0 through 8 that the device
        // reports.
        CamcorderProfile profile = null;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        } else {
            // Fall back to the first quality level the device supports
            for (int quality = 0; quality < 9; quality++) {
                if (CamcorderProfile.hasProfile(quality)) {
                    profile = CamcorderProfile.get(quality);
                    break;
                }
            }
        }
        // Without a profile there are no frame dimensions to pass on, so the capture is abandoned
        // before the folder result is checked.
        if (profile == null) {
            String message = "There is no available Camcorder profile";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            Logger.logWarning(message);
            return;
        }
        int videoWidth = profile.videoFrameWidth;
        int videoHeight = profile.videoFrameHeight;
        if (folderAvailable) {
            CaptureRequestBuilder builder = new CaptureRequestBuilder(this).saveTo(photoFolder);
            builder.maxFileSize = 2000000L;
            builder.qualityProfile = profile.quality;
            builder.preferredHeight = videoHeight;
            // The aspect comes from the profile's frame: for example, 1280 by 720 gives 1280f /
            // 720 = 1.777..., and the float cast keeps integer division from truncating it to 1.
            builder.preferredAspect = (float) videoWidth / videoHeight;
            builder.stillShot = true;
            builder.start(CAPTURE_PHOTO_MCAM_REQ);
        } else {
            String message = "Can't create a directory to save a photo";
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            Logger.logWarning(message);
        }
    }

    @Override
    public void showCallScreen() {
        dismiss();
    }

    @Override
    public void showHangUp() {
        // Swaps this dialog for the selected-photos dialog in the same fragment slot.
        FragmentTransactions.replaceDialogFragment(this, new PhotoSelectedDialogFragment(), "PhotoSelectedDialogFragment");
    }

    @Override
    public void showConnecting() {
        // Asks for camera permission only when it is not already granted, and the answer comes
        // back in onRequestPermissionsResult.
        if (PermissionHelper.hasCameraPermissions(getActivity())) {
            return;
        }
        PermissionHelper.requestCameraPermissions(PhotoSourceDialogFragment.this);
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void dismissDialog() {
        // Counts the photos in Selected status. If there are any, this dialog is closed and the
        // selected-photos dialog is opened. If there are none, or there is no repository, the
        // presenter cancels the photo flow.
        UploadRepository uploadRepository = presenter.cameraLauncher;
        if (uploadRepository != null
            && uploadRepository.countByStatusAndType(MediaFile.Status.Selected, MediaFile.Type.Photo) > 0) {
            if (presenter.view.isAttached()) {
                presenter.view.showCallScreen();
                presenter.view.showHangUp();
            }
        } else {
            presenter.onPhotoCanceled();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == SELECT_PHOTO_REQ && resultCode == Activity.RESULT_OK) {
            presenter.onActivityResult(intent);
        } else if (requestCode == CAPTURE_PHOTO_MCAM_REQ && resultCode == Activity.RESULT_OK) {
            presenter.onActivityResult(intent);
        } else if (requestCode == CAPTURE_PHOTO_MCAM_REQ) {
            boolean hasCamera = false;
            if (intent != null && intent.hasExtra("mcam_error")) {
                int photoIndex = 0;
                // The fallback system capture intent writes into a new temp JPEG in the app's
                // external pictures dir, shared through a FileProvider content URI.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ComponentName cameraName = cameraIntent.resolveActivity(getActivity().getPackageManager());
                if (cameraName != null) {
                    File photoStorage = null;
                    try {
                        String prefix = "ujet_photo_" + photoIndex;
                        photoStorage =
                            File.createTempFile(prefix, ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        String message = "Can't create a file to save a photo";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        Logger.logWarning(message + ": " + ex.getMessage());
                        return;
                    }
                    // If the temp file could not be created, the camera is not launched.
                    if (photoStorage != null) {
                        // The authority must match a FileProvider declared in the manifest, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri photoUri =
                            FileProvider.getUriForFile(getActivity(), String.format("%s.ujet.fileprovider",
                                getActivity().getPackageName()), photoStorage);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Grant read and write access to every app that can handle the capture intent
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().
                            queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        // The camera app writes into a content URI it does not own, so each
                        // activity that resolves the capture intent gets read and write access to
                        // it.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, photoUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        hasCamera = true;
                        // Stored before launch because the capture result carries no path, and
                        // onSaveInstanceState keeps them if the activity is recreated in the
                        // meantime.
                        this.photoUri = photoUri;
                        photoPath = photoStorage.getAbsolutePath();
                        startActivityForResult(cameraIntent, CAPTURE_PHOTO_REQ);
                    }
                }
                if (hasCamera) {
                    Toast.makeText(getActivity(), R.string.ujet_photo_fail_to_open_camera_android,
                        Toast.LENGTH_LONG).show();
                } else {
                    String message = "No apps are available for taking a photo";
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == CAPTURE_PHOTO_REQ && resultCode == Activity.RESULT_OK) {
            PhotoCapturePresenter presenter = this.presenter;
            UploadRepository uploadRepository = presenter.cameraLauncher;
            // With no upload repository the photo can't be queued, so the dialog is closed through
            // the presenter's view instead.
            if (uploadRepository == null) {
                if (presenter.view.isAttached()) {
                    presenter.view.showCallScreen();
                }
            } else {
                // Counts one more photo awaiting conversion, and ConversionReceiver takes it off
                // again when the converted or failed broadcast arrives.
                int convertingCount = presenter.requestCodeBase;
                uploadRepository.addPhotoFromPath(photoPath, 4);
                presenter.requestCodeBase = convertingCount + 1;
            }
            // Cleared so that later saves no longer write this capture's path and URI.
            photoUri = null;
            photoPath = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the presenter is built, because the restored convertingPhotoCount
        // seeds the presenter's counter, and on a fresh start it stays 0. Without a context the
        // method returns before the presenter and the receiver are set up.
        restoreState(savedInstanceState);

        Context context = getContext();
        if (context == null) {
            return;
        }

        LocalRepository repository = LocalRepository.getInstance(context, ServiceProvider.provideConfiguration());
        presenter =
            new PhotoCapturePresenter(repository, this, UjetInternal.getCurrentUploadRepository(context),
                ServiceProvider.provideApiClient(context),
                SmartActionsFactory.INSTANCE.get(AttachPhotosState.class), convertingPhotoCount);

        IntentFilter conversionFilter = new IntentFilter();
        conversionFilter.addAction("co.lorbemex.broadcast.photo.converted");
        conversionFilter.addAction("co.lorbemex.broadcast.photo.convert_failed");
        LocalBroadcastManager.getInstance(context).registerReceiver(conversionReceiver, conversionFilter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        // During an ongoing agent smart-action request the title is a fixed string. Otherwise the
        // configured title is used, with a resource string when it is null or empty, and the
        // description falls back the same way.
        if (presenter.localRepository.isOngoingSmartActionAgentRequest()) {
            title = getContext().getString(R.string.ujet_photo_title);
        } else {
            title = presenter.settings.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getContext().getString(R.string.ujet_in_app_ivr_call_send_media_photo);
            }
        }
        String message = presenter.settings.getDescription();
        if (TextUtils.isEmpty(message)) {
            message = getContext().getString(R.string.ujet_photo_description);
        }
        DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_photo_source;
        builder.title = title;
        builder.message = message;
        builder.height = -2;
        builder.gravity = 17;
        Dialog dialog = builder.setCancelable(false).build();
        TextView messageView = dialog.findViewById(R.id.description);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            UjetViewStyler.overrideTypeface(getStyle(), messageView);
            UjetViewStyler.styleSecondaryText(getStyle(), messageView);
            messageView.setText(message);
        }
        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setColorFilter(getStyle().getColorPrimary());
        FancyButton selectButton = dialog.findViewById(R.id.select_library);
        UjetViewStyler.stylePrimaryButton(getStyle(), selectButton);
        selectButton.setOnClickListener(this::onSelectLibraryClicked);
        FancyButton takePhotoButton = dialog.findViewById(R.id.take_photo);
        UjetViewStyler.stylePrimaryButton(getStyle(), takePhotoButton);
        takePhotoButton.setOnClickListener(this::onTakePhotoClicked);
        restoreState(savedInstanceState);
        return dialog;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(conversionReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the answer to request code 3 leaves the camera permission ungranted, the photo flow
        // is canceled; a grant needs no action here.
        if (requestCode == 3) {
            if (!PermissionHelper.hasCameraPermissions(getActivity())) {
                presenter.onPhotoCanceled();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the picker or the camera.
        presenter.onPhotoDismissed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The path and URI are saved only while a fallback capture is outstanding. The counter is
        // read from the presenter, which holds the live value rather than convertingPhotoCount.
        if (photoUri != null) {
            outState.putString(PHOTO_PATH, photoPath);
            outState.putParcelable(PHOTO_URI, photoUri);
        }

        if (presenter != null) {
            outState.putInt(CONVERTING_PHOTO_COUNT, presenter.requestCodeBase);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Called from onCreate, onCreateDialog and onViewStateRestored. A null bundle leaves the
     * fields untouched, and missing keys read as null or 0.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
            photoUri = savedInstanceState.getParcelable(PHOTO_URI);

            convertingPhotoCount = savedInstanceState.getInt(CONVERTING_PHOTO_COUNT);
        }
    }

    /**
     * Decrements the presenter's pending-conversion count on each converted or convert_failed
     * broadcast, so a failure counts the same as a success. At 0 or below the selected-photos
     * dialog is shown: with 2 pending, the first broadcast leaves 1 and does nothing, and the
     * second leaves 0 and switches dialogs.
     */
    private final class ConversionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("co.lorbemex.broadcast.photo.converted".equals(intent.getAction())) {
                PhotoCapturePresenter presenter = PhotoSourceDialogFragment.this.presenter;
                intent.getIntExtra("local_id", 0);
                if (--presenter.requestCodeBase <= 0 && presenter.view.isAttached()) {
                    presenter.view.showHangUp();
                }
            } else if ("co.lorbemex.broadcast.photo.convert_failed".equals(intent.getAction())) {
                PhotoCapturePresenter presenter = PhotoSourceDialogFragment.this.presenter;
                intent.getIntExtra("local_id", 0);
                if (--presenter.requestCodeBase <= 0 && presenter.view.isAttached()) {
                    presenter.view.showHangUp();
                }
            }
        }
    }
}
