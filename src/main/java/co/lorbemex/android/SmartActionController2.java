/*
 * Drives the "text" smart action on a call screen. It fills in the text from the cache held by the
 * smart actions factory, and on cancel it optionally reports the cancellation and then clears the
 * ongoing action. The repository holds the ongoing-action state that both paths read or clear.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

public final class SmartActionController2 {

    @NonNull
    public final LocalRepository repository;

    @NonNull
    public final UjetApi apiClient;

    public final AttachTextCache tracker;

    public String text;

    public final CallView2 view;

    public final boolean chatChannelSelected;

    public SmartActionController2(
            @NonNull LocalRepository repository,
            @NonNull UjetApi apiClient,
            @NonNull CallView2 view,
            boolean chatChannelSelected) {
        SmartActionsFactory factory = SmartActionsFactory.INSTANCE;
        this.repository = repository;
        // view and apiClient are checked for null, but repository is stored as given.
        this.view = Preconditions.checkNotNull(view);
        this.apiClient = Preconditions.checkNotNull(apiClient);
        // The cache is taken from the shared factory instance when the controller is built.
        tracker = factory.get(AttachTextCache.class);
        this.chatChannelSelected = chatChannelSelected;
    }

    public void loadCachedValue() {
        // Runs only while the text is null or empty, so once it is filled, later calls neither
        // refresh nor show it again.
        if (text == null || text.isEmpty()) {
            // Reads through the factory again, not through the tracker field.
            text = SmartActionsFactory.INSTANCE.get(AttachTextCache.class).getText();
            view.showUrl(text);
        }
    }

    public void cancelSmartAction(boolean rejected) {
        // When rejected is false, nothing is reported, but the action is still cleared and
        // progress is still shown.
        if (rejected) {
            // An agent-requested action is reported back as "canceled". Otherwise it is cancelled
            // locally.
            if (repository.isOngoingSmartActionAgentRequest()) {
                SmartActionHelper.sendInSessionSmartActionStatus(apiClient, repository, "text",
                        "canceled");
            } else {
                SmartActionHelper.cancelSmartAction("text");
            }
        }

        repository.clearOngoingSmartAction();
        if (view.isAttached()) {
            view.showProgress();
        }
    }
}
