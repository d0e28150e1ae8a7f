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

        CompanySettings settings = presenter.company;
        // The FAQ page shows only when the settings exist, the FAQ is enabled and no direct access
        // key is set. Otherwise the menu shows.
        if (settings != null && settings.getFaqSetting() != null
                && settings.getFaqSetting().isAvailable()
                && TextUtils.isEmpty(presenter.state.token)) {
            presenter.view.showWebPage();
        } else {
            presenter.view.showMenu();
        }
    }
}
