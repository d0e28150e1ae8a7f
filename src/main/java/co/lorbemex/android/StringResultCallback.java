/*
 * Language listener for LoadTextAction: each language change reaches that use case's callback as a
 * TextEvent holding the new language code.
 */
package co.lorbemex.android;

public final class StringResultCallback implements LanguageManager.LanguageListener {

    public final LoadTextAction owner;

    public StringResultCallback(LoadTextAction loadTextAction) {
        owner = loadTextAction;
    }

    @Override
    public final void onLanguageChanged(String code) {
        owner.callback.onSuccess(new LoadTextAction.TextEvent(code));
    }
}
