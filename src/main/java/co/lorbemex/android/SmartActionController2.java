package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

/**
 * Handles the text smart action: it shows the cached text and cancels the ongoing request.
 */
public final class SmartActionController2 {

    @NonNull
    public final LocalRepository repository;

    @NonNull
    public final ApiClient presenter;

    public final AttachTextCache tracker;

    public String cachedValue;

    public final CallView2 config;

    public final boolean enabled;

    public SmartActionController2(
            @NonNull LocalRepository repository,
            @NonNull ApiClient presenter,
            @NonNull CallView2 config,
            boolean enabled) {
        SmartActionsFactory factory = SmartActionsFactory.INSTANCE;
        this.repository = repository;
        // config and presenter are checked for null, but repository is stored as given.
        this.config = Preconditions.checkNotNull(config);
        this.presenter = Preconditions.checkNotNull(presenter);
        tracker = factory.get(AttachTextCache.class);
        this.enabled = enabled;
    }

    public void loadCachedValue() {
        // Text is fetched only while nothing is cached, so a non-empty value is never refreshed.
        if (cachedValue == null || cachedValue.isEmpty()) {
            cachedValue = SmartActionsFactory.INSTANCE.get(AttachTextCache.class).getText();
            config.showUrl(cachedValue);
        }
    }

    public void cancelSmartAction(boolean rejected) {
        // A cancel is reported only on rejection. It goes to the agent for an in-session agent
        // request, otherwise it is cancelled locally. The ongoing action is cleared in every case.
        if (rejected) {
            if (repository.isOngoingSmartActionAgentRequest()) {
                SmartActionHelper.sendInSessionSmartActionStatus(presenter, repository, "text",
                        "canceled");
            } else {
                SmartActionHelper.cancelSmartAction("text");
            }
        }

        repository.clearOngoingSmartAction();
        if (config.isAttached()) {
            config.showProgress();
        }
    }
}
