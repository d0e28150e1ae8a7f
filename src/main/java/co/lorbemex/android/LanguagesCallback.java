/*
 * Handles a company-settings result by keeping only the enabled languages whose code also appears
 * in the device's stored language codes, and passes that list to the request's callback; an empty
 * result becomes onError.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.clean.entity.company.Language;

import java.util.ArrayList;

public final class LanguagesCallback implements ResultCallback {
    public final TaskRequest view;

    public LanguagesCallback(TaskRequest finalPresenter) {
        this.view = finalPresenter;
    }

    @Override
    public final void onResult(@NonNull Object result) {
        CompanySettings data = (CompanySettings) result;
        TaskRequest finalPresenter = this.view;
        Language[] remoteLanguages = data.getEnabledLanguages();
        String[] languageCodes = ((DeviceStorage) finalPresenter.request2).languageCodes;

        ArrayList<String> intersectedLanguages = new ArrayList<>();
        // The result keeps the order of the remote list, and the inner break adds each remote
        // language at most once.
        for (Language remoteLanguage : remoteLanguages) {
            for (String languageCode : languageCodes) {
                if (languageCode.equals(remoteLanguage.getLanguage())) {
                    intersectedLanguages.add(remoteLanguage.getLanguage());
                    break;
                }
            }
        }

        finalPresenter.callback.onSuccess(new TaskRequest.NameListInput(intersectedLanguages));
    }

    @Override
    public final void onEmpty() {
        this.view.callback.onError();
    }
}
