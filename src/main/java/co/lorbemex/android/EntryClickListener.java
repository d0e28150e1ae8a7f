package co.lorbemex.android;

import android.text.TextUtils;
import android.view.View;

import co.lorbemex.android.clean.presentation.entry.EntryFragment;

/**
 * Entry click listener.
 */
public final class EntryClickListener implements View.OnClickListener {
    public final EntryFragment entryFragment;

    public EntryClickListener(EntryFragment entryFragment) {
        this.entryFragment = entryFragment;
    }

    @Override
    public final void onClick(View v) {
        EntryPresenter presenter = entryFragment.presenter;
        // Clicks are ignored once the view has detached.
        if (!presenter.view.isAttached()) return;

        CompanySettings settings = presenter.companySettings;
        // The menu shows only when the settings exist, the menu is enabled and the input is empty.
        // Any typed text hides it.
        if (settings != null && settings.getMenuSettings() != null
                && presenter.companySettings.getMenuSettings().isEnabled()
                && TextUtils.isEmpty(presenter.state.inputText)) {
            presenter.view.showMenu();
        } else {
            presenter.view.hideMenu();
        }
    }
}
