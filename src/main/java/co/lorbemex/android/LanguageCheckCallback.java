/*
 * Result callback that applies the requested language when the company settings support it, else
 * lets the manager choose one from the settings; with no settings, English is used.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LanguageCheckCallback implements ResultCallback {

    public final LanguageManager presenter;
    public final String languageCode;

    public LanguageCheckCallback(LanguageManager presenter, String language) {
        this.presenter = presenter;
        languageCode = language;
    }

    @Override
    public final void onResult(@NonNull Object result) {
        // The result is cast to CompanySettings; any other type throws ClassCastException.
        CompanySettings settings = (CompanySettings) result;

        if (presenter.isLanguageSupported(settings, languageCode)) {
            presenter.setLanguage(languageCode);
        } else {
            LanguageManager.selectLanguage(presenter, settings);
        }
    }

    @Override
    public final void onEmpty() {
        presenter.setLanguage(Locale.ENGLISH.getLanguage());
    }

}
