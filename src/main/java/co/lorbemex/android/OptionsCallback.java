/*
 * Stores the text of a successful text load as the owner's menuKey; an error leaves menuKey
 * unchanged. The result must be a LoadTextAction.TextEvent, or the cast throws.
 */
package co.lorbemex.android;

public final class OptionsCallback implements UseCase.ResultCallback {
    public final MediaPickerPresenter owner;

    public OptionsCallback(MediaPickerPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object v) {
        LoadTextAction.TextEvent textEvent = (LoadTextAction.TextEvent) v;
        owner.menuKey = textEvent.text;
    }

    @Override
    public final void onError() {
        // no-op
    }
}
