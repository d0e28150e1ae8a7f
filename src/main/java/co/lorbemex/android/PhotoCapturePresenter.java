/*
 * Handles the three outcomes of a photo step during a call: cancel, dismiss, or a returned
 * activity result. Cancel reports or cancels the photo smart action, clears it from
 * LocalRepository and drops selected photos. Each path updates the view only while it is attached.
 * A null cameraLauncher makes dismiss and result fall back to the call screen.
 */
package co.lorbemex.android;

import android.content.Intent;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

public final class PhotoCapturePresenter {

    public final LocalRepository localRepository;

    public final CallView6 view;

    public final UploadRepository cameraLauncher;

    public final UjetApi analytics;

    public final AttachPhotosState settings;

    /**
     * Increased by whatever addFromIntent returns on each activity result.
     */
    public int requestCodeBase;

    public PhotoCapturePresenter(@NonNull LocalRepository localRepository,
                                 @NonNull CallView6 view,
                                 UploadRepository cameraLauncher,
                                 @NonNull UjetApi analytics,
                                 @NonNull AttachPhotosState settings,
                                 int requestCodeBase) {
        this.localRepository = localRepository;
        // Only the view is null-checked. cameraLauncher may be null, and every handler branches on
        // it.
        this.view = Preconditions.checkNotNull(view);
        this.cameraLauncher = cameraLauncher;
        this.requestCodeBase = requestCodeBase;
        this.analytics = analytics;
        this.settings = settings;
    }

    public void onPhotoCanceled() {
        // An ongoing agent-requested action is reported back with status "canceled"; otherwise the
        // smart action is cancelled directly.
        if (localRepository.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(analytics, localRepository, "photo", "canceled");
        } else {
            SmartActionHelper.cancelSmartAction("photo");
        }
        localRepository.clearOngoingSmartAction();
        if (cameraLauncher != null) {
            // Removes photos still in Selected status.
            cameraLauncher.removeByStatusAndType(
                    MediaFile.Status.Selected,
                    MediaFile.Type.Photo
            );
        }
        if (view.isAttached()) {
            view.showCallScreen();
        }
    }

    public void onPhotoDismissed() {
        if (cameraLauncher == null) {
            if (view.isAttached()) {
                view.showCallScreen();
            }
            return;
        }
        if (view.isAttached()) {
            view.showConnecting();
        }
    }

    public void onActivityResult(Intent data) {
        if (cameraLauncher != null) {
            requestCodeBase += cameraLauncher.addFromIntent(data, 4);
        } else {
            if (view.isAttached()) {
                view.showCallScreen();
            }
        }
    }
}
