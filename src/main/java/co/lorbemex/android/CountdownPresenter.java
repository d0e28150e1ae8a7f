package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;

/**
 * Drives the media source view over the upload repository. Every view call is guarded by
 * isAttached, so a detached view is never touched.
 */
public final class CountdownPresenter {
    public final UploadRepository repository;
    public final LoadTextAction eventBus;
    public final TaskExecutor useCaseHandler;
    public final VideoCaptureView view;
    /**
     * Photos still being converted; the view is done once none is left.
     */
    public int convertingPhotoCount;

    public CountdownPresenter(@NonNull UploadRepository repository,
                       @NonNull VideoCaptureView view,
                       @NonNull TaskExecutor useCaseHandler,
                       @NonNull LoadTextAction eventBus,
                       int convertingPhotoCount) {
        // Only view is null-checked. repository may be null, and the methods below treat a null
        // repository as having no storage.
        this.view = Preconditions.checkNotNull(view);
        this.repository = repository;
        this.useCaseHandler = useCaseHandler;
        this.eventBus = eventBus;
        this.convertingPhotoCount = convertingPhotoCount;
    }

    /**
     * Returns true only when a file of fileSize bytes fits strictly within the remaining storage.
     * With no repository, it refreshes the view and reports false.
     */
    public final boolean isExpired(long fileSize) {
        UploadRepository repository = this.repository;
        if (repository == null) {
            refresh();
            return false;
        }
        return repository.getRemainingStorageBytes() - fileSize > 0;
    }

    public final void refresh() {
        if (view.isAttached()) {
            view.notifyCompleted();
        }
    }

    public final void restart() {
        if (view.isAttached()) {
            view.showPreview();
            view.notifyCompleted();
        }
    }

    /**
     * With no repository, this refreshes instead of showing the stopped state.
     */
    public final void finishOrRefresh() {
        if (repository == null) {
            refresh();
            return;
        }
        if (view.isAttached()) {
            view.showStopped();
        }
    }

    public final void subscribeEvents() {
        // Each text event is shown through showError. Failures are ignored.
        useCaseHandler.executeOnMain(eventBus, new LoadTextAction.TextRequest(), new UseCase.ResultCallback<LoadTextAction.TextEvent>() {
            @Override
            public void onSuccess(LoadTextAction.TextEvent result) {
                if (view.isAttached()) {
                    view.showError(result.text);
                }
            }

            @Override
            public void onError() {
                // No-op
            }
        });
    }

}
