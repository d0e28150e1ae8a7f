package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

/**
 * Presenter of the entry screen: loads the company and the user's language, then lets the user go
 * on to the menu, the FAQ page or the language choice.
 */
public final class EntryPresenter {

    @NonNull
    public final ContextStore state;
    @NonNull
    public final LocalRepository store;
    @NonNull
    public final EntryView view;
    @NonNull
    public final TaskExecutor executor;
    @NonNull
    public final StateChangeHandler getCompany;
    @NonNull
    public final LoadTextAction defaultAction;
    @NonNull
    public final ChatInitUseCase getAudibleMessages;

    public CompanySettings company;
    public String language;
    public boolean loading;
    public boolean settingsLoaded;

    public EntryPresenter(@NonNull ContextStore state,
                          @NonNull LocalRepository store,
                          @NonNull EntryView view,
                          @NonNull TaskExecutor executor,
                          @NonNull StateChangeHandler getCompany,
                          @NonNull LoadTextAction defaultAction,
                          @NonNull ChatInitUseCase getAudibleMessages) {
        this.state = state;
        this.store = store;
        this.view = Preconditions.checkNotNull(view);
        this.executor = executor;
        this.getCompany = getCompany;
        this.defaultAction = defaultAction;
        this.getAudibleMessages = getAudibleMessages;
    }

    /**
     * Loads the company once; the next button waits with its indicator until it arrives.
     */
    public final void start() {
        if (loading || company != null) {
            return;
        }
        loading = true;
        if (view.isAttached()) {
            view.showSplash();
        }
        executor.executeOnMain(getCompany, new StateChangeHandler.StateChange(true),
                new CompanyInfoCallback(this));
    }

    /**
     * Ends the loading state and makes the entry screen usable.
     */
    public static void showEntry(EntryPresenter presenter) {
        presenter.loading = false;
        if (presenter.view.isAttached()) {
            presenter.view.hideKeyboard();
        }
    }
}
