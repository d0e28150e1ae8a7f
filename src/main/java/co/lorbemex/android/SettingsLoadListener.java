/*
 * On success shows the company display name through the view if it is attached; both outcomes mark
 * settings loaded and call showEntry, so the entry screen proceeds even when loading fails.
 */
package co.lorbemex.android;

public final class SettingsLoadListener implements UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    public final EntryPresenter presenter;

    public SettingsLoadListener(EntryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(StateChangeHandler.ResultPayload result) {
        CompanySettings settings = result.result;
        if (presenter.view.isAttached()) {
            presenter.view.showError(settings.getName());
        }
        presenter.settingsLoaded = true;
        EntryPresenter.showEntry(presenter);
    }

    @Override
    public final void onError() {
        presenter.settingsLoaded = true;
        EntryPresenter.showEntry(presenter);
    }
}
