/*
 * Drives a recording view from company settings held in the shared field current. start either
 * runs the use case through the router's executeOnMain (skip-splash set and no call requested) or
 * falls into loadState. loadState runs the use case first only when current is null, handing its
 * own action to a RunAfterCallback; otherwise it runs the action at once. The action reads
 * current's FAQ setting to either reset progress or show the FAQ URL, then finishes recording.
 * Every view call is guarded by isAttached, because the view may detach before a result arrives.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

public final class CallPresenter2 {

    @NonNull
    public final RecordingView view;

    @NonNull
    public final ContextStore settings;

    public final LocalRepository repository;

    public final boolean isCallRequested;

    @NonNull
    public final TaskExecutor router;

    @NonNull
    public final StateChangeHandler useCase;

    /**
     * Settings snapshot read by loadState's action and by isFaqOnly; null means nothing is held
     * yet, which sends loadState through the use case.
     */
    public CompanySettings current;

    public CallPresenter2(@NonNull RecordingView view,
                   @NonNull ContextStore settings,
                   @NonNull LocalRepository repository,
                   boolean isCallRequested,
                   @NonNull TaskExecutor router,
                   @NonNull StateChangeHandler useCase) {
        // Only view is null-checked eagerly; the other dependencies are stored as given.
        this.view = Preconditions.checkNotNull(view);
        this.settings = settings;
        this.repository = repository;
        this.isCallRequested = isCallRequested;
        this.router = router;
        this.useCase = useCase;
    }

    public final void onRetry() {
        if (!view.isAttached()) {
            return;
        }

        // A retry after a call was requested shows an error; otherwise progress is reset to 0.
        if (isCallRequested) {
            view.showError();
        } else {
            view.setProgress(0);
        }
    }

    public final void loadState()
    {
        final Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                if (view.isAttached())
                {
                    // No settings, no FAQ setting or an unavailable FAQ all reset progress to 0;
                    // only an available FAQ shows its URL through showFileName.
                    if (current == null || current.getFaqSetting() == null || !current.getFaqSetting()
                        .isAvailable())
                    {
                        view.setProgress(0);
                    }
                    else
                    {
                        view.showFileName(current.getFaqSetting().getUrl());
                    }
                }

                // finishRecording runs after either branch, so the recording ends whether progress
                // was reset or a URL shown.
                if (view.isAttached())
                {
                    view.finishRecording();
                }
            }
        };

        if (current == null)
        {
            // The false StateChange request runs first, and the action is passed inside a
            // RunAfterCallback rather than run here.
            router.executeWithCallback(useCase, new StateChangeHandler.StateChange(false), new RunAfterCallback(this, action));
        }
        else
        {
            action.run();
        }
    }

    public final void start() {
        // An attached view that is already recording makes start a no-op, so a repeated start
        // doesn't restart the flow.
        if (view.isAttached() && view.isRecording()) {
            return;
        }

        // Example: skip-splash true and no call requested takes the main-executor path with a true
        // StateChange; skip-splash false, or a requested call, goes to loadState.
        if (settings.isSkipSplash() && !isCallRequested) {
            router.executeOnMain(useCase, new StateChangeHandler.StateChange(true), new CompanyCallback(this));
        } else {
            loadState();
        }
    }

    /**
     * True only with an available FAQ setting and a settings token that TextUtils.isEmpty reports
     * as null or zero-length.
     */
    public static boolean isFaqOnly(CallPresenter2 presenter) {
        return presenter.current != null && presenter.current.getFaqSetting() != null
                && presenter.current.getFaqSetting().isAvailable() && TextUtils.isEmpty(presenter.settings.token);
    }
}
