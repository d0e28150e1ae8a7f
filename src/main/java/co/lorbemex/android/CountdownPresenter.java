package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;

/**
 * Drives a VideoCaptureView from a timer. Every view call is guarded by isAttached, so a detached
 * view is never touched.
 */
public final class CountdownPresenter {
    public final UploadRepository timer;
    public final LoadTextAction eventBus;
    public final TaskExecutor repository;
    public final VideoCaptureView chatView;
    public int duration;

    public CountdownPresenter(@NonNull UploadRepository timer,
                       @NonNull VideoCaptureView chatView,
                       @NonNull TaskExecutor repository,
                       @NonNull LoadTextAction eventBus,
                       int duration) {
        // Only chatView is null-checked. timer may be null, and the methods below treat a null
        // timer as having no countdown.
        this.chatView = Preconditions.checkNotNull(chatView);
        this.timer = timer;
        this.repository = repository;
        this.eventBus = eventBus;
        this.duration = duration;
    }

    /**
     * Returns true only once the timer is strictly past startTime, so an equal time is not
     * expired. With no timer, it refreshes the view and reports not expired.
     */
    public final boolean isExpired(long startTime) {
        UploadRepository timer = this.timer;
        if (timer == null) {
            refresh();
            return false;
        }
        timer.getTime();
        return timer.getTime() - startTime > 0;
    }

    public final void refresh() {
        if (chatView.isAttached()) {
            chatView.onCaptureStarted();
        }
    }

    public final void restart() {
        if (chatView.isAttached()) {
            chatView.showPreview();
            chatView.onCaptureStarted();
        }
    }

    /**
     * With no timer, this refreshes instead of showing the stopped state.
     */
    public final void finishOrRefresh() {
        if (timer == null) {
            refresh();
            return;
        }
        if (chatView.isAttached()) {
            chatView.showStopped();
        }
    }

    public final void subscribeEvents() {
        // Each text event is shown through showError. Failures are ignored.
        repository.executeOnMain(eventBus, new LoadTextAction.TextRequest(), new UseCase.ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                LoadTextAction.TextEvent result = (LoadTextAction.TextEvent) response;
                if (chatView.isAttached()) {
                    chatView.showError(result.text);
                }
            }

            @Override
            public void onError() {
                // No-op
            }
        });
    }

}
