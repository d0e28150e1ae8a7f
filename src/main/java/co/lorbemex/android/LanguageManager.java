/*
 * Picks the end user's language and stores it. setListener registers the listener and starts a
 * repository load with a LanguageCheckCallback that carries the saved "lang" preference, or null.
 * selectLanguage walks a fixed fallback order against the company settings and ends in
 * setLanguage, which saves the choice to the local repository and then notifies the listener. A
 * language counts as supported only when it appears both in the company's enabled languages and in
 * the device storage's language codes.
 */
package co.lorbemex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.company.Language;
import co.lorbemex.android.data.LocalRepository;

import java.util.Locale;

public final class LanguageManager {

    public interface LanguageListener {
        void onLanguageChanged(String lang);
    }

    @NonNull public final Locale locale;
    @NonNull public final UjetConfig settings;
    @NonNull public final LanguageRepository repository;
    public final Marker2 menuHolder;
    @NonNull public final UjetMarker supportedLanguages;
    @NonNull public final LocalRepository localRepository;

    public LanguageListener listener;

    public LanguageManager(@NonNull Locale locale,
                           @NonNull UjetConfig config,
                           @NonNull LanguageRepository repository,
                           @NonNull Marker2 menuHolder,
                           @NonNull UjetMarker supportedLanguages,
                           @NonNull LocalRepository localRepository) {
        this.locale = locale;
        this.settings = config;
        this.repository = repository;
        this.menuHolder = menuHolder;
        this.supportedLanguages = supportedLanguages;
        this.localRepository = localRepository;
    }

    public final void setListener(LanguageListener listener) {
        this.listener = listener;
        // menuHolder must be an EndUserStorage for this cast to succeed; a missing "lang" entry
        // yields null.
        String language = ((EndUserStorage) menuHolder)
                .preferences.getString("lang", null);
        if (language != null) {
            ((LazyLoader) repository).load(
                    new LanguageCheckCallback(this, language));
        } else {
            // No language is supported under null, so the language is picked from the settings.
            ((LazyLoader) repository).load(
                    new LanguageCheckCallback(this, null));
        }
    }

    public final boolean isLanguageSupported(@NonNull CompanySettings data, @NonNull String language) {
        // Matching uses exact string equality, so "zh-TW" and "zh" are different. With enabled
        // languages ["en", "es"] and device codes ["en"], "es" is not supported.
        for (Language lang : data.getEnabledLanguages()) {
            if (lang.getLanguage().equals(language)) {
                for (String code : ((DeviceStorage) supportedLanguages).languageCodes) {
                    if (code.equals(language)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void setLanguage(String language) {
        // The language is saved before the listener is notified, so the listener runs after the
        // preference is stored; with no listener, the value is only saved.
        localRepository.setUserPreferredLanguage(language);
        if (listener != null) {
            listener.onLanguageChanged(language);
        }
    }

    public static void selectLanguage(LanguageManager manager, CompanySettings settings) {
        // Example: with an empty default language, locale zh-TW, enabled languages [zh, en] and
        // device codes [zh, en], "zh-TW" fails and "zh" passes, so zh is chosen.
        String language;

        //case: language list is not empty.
        if (settings.getEnabledLanguages().length > 0) {

            //case: if default language is supported, set the language.
            if (!TextUtils.isEmpty(manager.settings.getDefaultLanguage())
                    && manager.isLanguageSupported(settings, manager.settings.getDefaultLanguage())) {
                language = manager.settings.getDefaultLanguage();
            }

            //case: if device language is supported, set the language (BCP-47 language tag). e.g. zh-TW
            else if (manager.isLanguageSupported(settings, manager.locale.toLanguageTag())) {
                language = manager.locale.toLanguageTag();
            }

            //case: if device language is supported, set the language.
            else if (manager.isLanguageSupported(settings, manager.locale.getLanguage())) {
                language = manager.locale.getLanguage();
            }

            //case: if English is supported, set English.
            else if (manager.isLanguageSupported(settings, Locale.ENGLISH.getLanguage())) {
                language = Locale.ENGLISH.getLanguage();
            }

            //case: otherwise, select the first in the list.
            else {
                // This fallback and the empty-list English are used without an isLanguageSupported
                // check, so they may be missing from the device codes.
                language = settings.getEnabledLanguages()[0].getLanguage();
            }
        }
        //case: default English.
        else {
            language = Locale.ENGLISH.getLanguage();
        }

        manager.setLanguage(language);
    }

}
