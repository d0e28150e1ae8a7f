/*
 * Handles the language-load result for an EntryPresenter. On success it saves the loaded language
 * to the presenter and its store and shows it. On error it falls back to the company's first
 * enabled language.
 */
package co.lorbemex.android;

public final class LanguageCallback2 implements UseCase.ResultCallback<LoadTextAction.TextEvent> {

    public final EntryPresenter owner;

    public LanguageCallback2(EntryPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoadTextAction.TextEvent response) {
        //Update the repository to reflect the preference
        owner.language = response.text;
        owner.store.setUserPreferredLanguage(owner.language);
        //Update the view
        if (owner.view.isAttached()) {
            owner.view.showMessage(owner.language);
        }
    }

    @Override
    public void onError() {
        CompanySettings company = owner.company;
        // For example, with enabled languages [en, fr], the fallback is en. If the company is
        // unknown or has no languages, the presenter keeps whatever language it already had.
        if (company != null && company.getEnabledLanguages().length > 0) {
            owner.language = owner.company.getEnabledLanguages()[0].getLanguage();
            owner.store.setUserPreferredLanguage(owner.language);
        }
        // A language kept from before is shown again. With none at all, the view is left
        // unchanged.
        if (owner.view.isAttached() && owner.language != null) {
            owner.view.showMessage(owner.language);
        }
    }
}
