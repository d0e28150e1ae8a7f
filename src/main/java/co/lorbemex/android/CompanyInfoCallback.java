/*
 * Handles the company-info result for an EntryPresenter. On success it saves the company on the
 * presenter and its store. It then runs a LoadTextAction on the main executor, with
 * LanguageCallback2 receiving the result, and updates the view only if it is attached. On error it
 * shows progress and finishes an attached view, and it clears the presenter's loading flag.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.company.Language;

public final class CompanyInfoCallback implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    public final EntryPresenter owner;

    public CompanyInfoCallback(EntryPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(StateChangeHandler.ResultPayload response) {
        CompanySettings companyInfo = response.result;

        owner.company = companyInfo;
        owner.store.setCompany(companyInfo);

        // Get users current language
        LoadTextAction usersLanguage = owner.view.getSession();
        // The session's action is preferred. When it is null, the presenter's defaultAction is
        // used. Both paths send the result to LanguageCallback2 on the same owner.
        if (usersLanguage != null) {
            owner.executor.executeOnMain(
                    usersLanguage,
                    new LoadTextAction.TextRequest(),
                    new LanguageCallback2(owner));
        } else {
            // Fall back to the default language action
            LoadTextAction defaultLanguage = owner.defaultAction;
            owner.executor.executeOnMain(
                    defaultLanguage,
                    new LoadTextAction.TextRequest(),
                    new LanguageCallback2(owner));
        }

        if (owner.view.isAttached()) {
            owner.view.hideKeyboard();
        }

        if (owner.view.isAttached()) {
            owner.view.showError(companyInfo.getName());
            Language[] languages = companyInfo.getEnabledLanguages();
            // Input is enabled only for two or more languages. For example, one enabled language
            // gives length 1 and disabled input, while two give enabled input.
            owner.view.setInputEnabled(languages.length > 1);
        }
    }

    @Override
    public void onError() {
        if (owner.view.isAttached()) {
            owner.view.showProgress();
            owner.view.finish();
        }
        // The flag is cleared even when the view is detached.
        owner.loading = false;
    }
}
