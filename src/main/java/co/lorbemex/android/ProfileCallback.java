/*
 * Stores the text of a successful TextEvent result as the session's sessionKey; errors are ignored
 * and leave the key as it was.
 */
package co.lorbemex.android;

public final class ProfileCallback implements UseCase.ResultCallback {

    public final ChatSession2 owner;

    public ProfileCallback(ChatSession2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result) {
        LoadTextAction.TextEvent event = (LoadTextAction.TextEvent) result;
        owner.sessionKey = event.text;
    }

    @Override
    public final void onError() {}
}
