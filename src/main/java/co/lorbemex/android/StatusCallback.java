package co.lorbemex.android;

/**
 * Takes the company settings that the deflection events depend on: events go out only while the
 * company tracks user actions, and email events say whether email enhancement is on.
 */
public final class StatusCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {
    public final ChatSession2 owner;

    public StatusCallback(ChatSession2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload payload) {
        CompanySettings settings = payload.result;
        if (settings == null) return;
        ChatSession2.setConnected(owner, settings.isActionTrackingEnabled());
        ChatSession2.setWithHistory(owner, settings.isEmailEnhancementEnabled());
    }

    @Override
    public final void onError() {}
}
