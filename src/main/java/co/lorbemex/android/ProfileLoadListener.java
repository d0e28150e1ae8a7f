package co.lorbemex.android;

/**
 * Listens to the load task and passes the result to the presenter
 */
public final class ProfileLoadListener implements UseCase.ResultCallback<LoadTextAction.TextEvent> {
    public final ChatSyncManager owner;

    /**
     * Constructor for initializing dependencies of the task listener
     *
     * @param owner outer class
     */
    public ProfileLoadListener(ChatSyncManager owner) {
        this.owner = owner;
    }

    /**
     * This method listen the success and updates the presenter fields
     *
     * @param response response from loaded action
     */
    @Override
    public final void onSuccess(LoadTextAction.TextEvent response) {
        // hasFallback is set on success and on error alike, so pending work is always flushed.
        owner.fallbackId = response.text;
        owner.hasFallback = true;
        ChatSyncManager.flushPending(owner);
    }

    /**
     * This method listen the error and updates the presenter fields
     */
    @Override
    public final void onError() {
        // A null fallbackId with hasFallback true marks a finished load that produced no value.
        owner.fallbackId = null;
        owner.hasFallback = true;
        ChatSyncManager.flushPending(owner);
    }
}
