/*
 * Stores the code of a successful lookup as the owner's sessionId, and an error leaves sessionId
 * unchanged. The result must be a LookupUseCase.LookupResult, or the cast throws.
 */
package co.lorbemex.android;

public final class ConfigCallback implements UseCase.ResultCallback {
    public final ChatSession2 owner;

    public ConfigCallback(ChatSession2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object r) {
        LookupUseCase.LookupResult result = (LookupUseCase.LookupResult) r;
        owner.sessionId = result.code;
    }

    @Override
    public final void onError() {
        // no-op
    }

}
