package co.lorbemex.android;

/**
 * Once the picked language is saved, it becomes the preferred language and the screen starts
 * over in it (LanguageFragment.showRetry restarts the activity at the entry screen).
 */
public final class LanguageSetCallback implements UseCase.ResultCallback<SetLanguageUseCase.SetLanguageResponse> {
    public final ChatSyncManager presenter;

    public LanguageSetCallback(ChatSyncManager presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(SetLanguageUseCase.SetLanguageResponse response) {
        presenter.localRepository.setUserPreferredLanguage(response.language);
        if (presenter.syncStore.isAttached()) {
            presenter.syncStore.showRetry();
        }
    }

    @Override
    public final void onError() {
        // The save is local and SetLanguageUseCase reports no failure: the screen stays as it is.
    }
}
