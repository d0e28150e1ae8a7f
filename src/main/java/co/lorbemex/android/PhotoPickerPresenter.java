/*
 * Drives the photo picker screen: it counts the photos the upload store holds as Selected or
 * Pending, and mutes or hides the add control as that count and the quota change. Cancelling
 * either reports or cancels the "photo" smart action, clears it from the repository, and then
 * finishes. Finishing drops Selected files and announces the change by broadcast. The upload store
 * may be null, so each method checks it before use, and view updates run only while the view is
 * attached.
 */
package co.lorbemex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.domain.MediaFile;
import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles photo picking: cancelling it and showing whether more photos can be added.
 */
public final class PhotoPickerPresenter {

    public final Context context;
    public final LocalRepository repository;
    public final UjetApi photoPickerListener;
    public final CallView5 photoPickerView;
    /**
     * Nullable, unlike the other dependencies; with no store the photo list is empty and
     * onPhotoAdded just finishes.
     */
    public final UploadRepository dataSource;
    public final AttachPhotosState navigator;

    public PhotoPickerPresenter(@NonNull Context context,
                                @NonNull LocalRepository repository,
                                @NonNull UjetApi photoPickerListener,
                                UploadRepository dataSource,
                                @NonNull AttachPhotosState navigator,
                                @NonNull CallView5 photoPickerView) {
        this.context = context;
        this.repository = repository;
        this.photoPickerListener = photoPickerListener;
        this.photoPickerView = Preconditions.checkNotNull(photoPickerView);
        this.dataSource = dataSource;
        this.navigator = navigator;
    }

    public final void cancelPhotoPicking() {
        // An agent-requested smart action gets a "canceled" status sent through the API, and
        // otherwise the smart action is cancelled locally. The smart action is cleared either way.
        if (repository.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(photoPickerListener,
                    repository, "photo", "canceled");

        } else {
            SmartActionHelper.cancelSmartAction("photo");
        }
        repository.clearOngoingSmartAction();
        finishPhotoPicking();
    }

    public final void finishPhotoPicking() {
        if (dataSource != null) {
            // Only Selected files are removed; Pending ones stay in the store.
            dataSource.removeByStatus(MediaFile.Status.Selected);
            Broadcasts.sendMediaStateUpdate(context);
        }
        if (photoPickerView.isAttached()) {
            photoPickerView.showContent();
        }
    }

    @NonNull
    public final List<MediaFile> getSelectedPhotos() {
        List<MediaFile> photoList = new ArrayList<>();
        List<? extends MediaFile> selectedList = dataSource != null ? dataSource.filesByStatusAndType
                (MediaFile.Status.Selected, MediaFile.Type.Photo) : new ArrayList<MediaFile>();
        // Selected photos come first, then Pending ones. For example, two Selected and one Pending
        // give a list of three with the Selected ones first.
        photoList.addAll(selectedList);
        List<? extends MediaFile> pendingList = dataSource != null ? dataSource.filesByStatusAndType
                (MediaFile.Status.Pending, MediaFile.Type.Photo) : new ArrayList<MediaFile>();
        photoList.addAll(pendingList);
        return photoList;
    }

    public final int getPhotoCount() {
        List<MediaFile> selectedPhotos = getSelectedPhotos();
        return selectedPhotos.size();
    }

    public final void updatePhotoLimit() {
        if (!photoPickerView.isAttached() || dataSource == null) return;

        // Example: a count of 3 with the quota full mutes the view and hides it, and a count of 3
        // below the quota mutes it and shows it. A count of 0 only unmutes.
        if (getPhotoCount() > 0) {
            photoPickerView.setMuted(true);
            boolean isFull = dataSource.isPhotoQuotaFull();
            Logger.logDebug("is full : %s", isFull);
            if (isFull) photoPickerView.setVisible(false);
            else {
                Logger.logDebug("photo number : %d", getPhotoCount());
                photoPickerView.setVisible(true);
            }
        } else {
            photoPickerView.setMuted(false);
        }
    }

    public final void onPhotoAdded() {
        if (dataSource == null) {
            finishPhotoPicking();
            return;
        }
        updatePhotoLimit();
    }
}
