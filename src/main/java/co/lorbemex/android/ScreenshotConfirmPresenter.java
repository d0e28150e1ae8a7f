/*
 * Handles cancelling the screenshot confirmation dialog. cancel reports the "photo" smart action
 * as cancelled, either to the agent through the API or locally, then clears the ongoing action and
 * dismisses the dialog if it is still added.
 */
package co.lorbemex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import co.lorbemex.android.app.request.screenshot.confirm.ScreenshotConfirmDialogFragment;
import co.lorbemex.android.data.LocalRepository;

public final class ScreenshotConfirmPresenter {

    @NonNull
    public final Context context;

    @NonNull
    public final LocalRepository storage;

    @NonNull
    public final UjetApi agent;

    public final ScreenshotConfirmView view;

    public ScreenshotConfirmPresenter(
            @NonNull Context context,
            @NonNull LocalRepository storage,
            @NonNull UjetApi agent,
            @NonNull ScreenshotConfirmView view) {
        this.context = context;
        this.storage = storage;
        this.agent = agent;
        this.view = view;
    }

    /**
     * Nothing to refresh when the dialog comes back: it shows only fixed text and buttons.
     */
    public void onResume() {
    }

    public void cancel() {
        // When the agent asked for the photo, the cancel goes back to the agent as an in-session
        // status. Otherwise it is cancelled locally.
        if (storage.isOngoingSmartActionAgentRequest()) {
            SmartActionHelper.sendInSessionSmartActionStatus(agent, storage, "photo", "canceled");
        } else {
            SmartActionHelper.cancelSmartAction("photo");
        }

        // The ongoing action is cleared only after the status call, which is given the same
        // storage.
        storage.clearOngoingSmartAction();
        // The view must be a ScreenshotConfirmDialogFragment or the cast throws, and isAdded keeps
        // a detached fragment from being dismissed.
        if (((ScreenshotConfirmDialogFragment) view).isAdded()) {
            ((ScreenshotConfirmDialogFragment) view).dismiss();
        }
    }
}
