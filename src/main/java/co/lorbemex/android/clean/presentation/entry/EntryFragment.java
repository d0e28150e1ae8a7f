/*
 * Shows the first screen: company branding, a Next button and a language item in the options menu.
 * onCreate builds an EntryPresenter with this fragment as its view, and onResume starts that
 * presenter on every resume. The presenter then drives the EntryView callbacks below. Those
 * callbacks restyle the Next button, update the language label, or replace this fragment with the
 * language, web page or menu screen. The menu item's title and enabled state are kept in fields;
 * setters update them and then invalidate the options menu, and onCreateOptionsMenu rebuilds the
 * item from them.
 */
package co.lorbemex.android.clean.presentation.entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.lorbemex.android.BaseActivity;
import co.lorbemex.android.BaseFragment;
import co.lorbemex.android.EntryClickListener;
import co.lorbemex.android.EntryPresenter;
import co.lorbemex.android.EntryView;
import co.lorbemex.android.FragmentTransactions;
import co.lorbemex.android.LanguageFragment;
import co.lorbemex.android.LoadTextAction;
import co.lorbemex.android.LocaleProvider;
import co.lorbemex.android.R;
import co.lorbemex.android.ServiceProvider;
import co.lorbemex.android.clean.presentation.menu.MenuFragment;
import co.lorbemex.android.clean.presentation.webpage.WebPageFragment;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

/**
 * First screen of this library, showing the company branding and a language menu.
 */
public class EntryFragment extends BaseFragment implements EntryView {

    /**
     * The view references are set in onCreateView and cleared in onDestroyView. Callbacks that use
     * them, such as hideKeyboard, showSplash and showError, must run only while the view exists.
     */
    public TextView companyName;
    public EntryPresenter presenter;
    public FancyButton nextButton;
    /**
     * Kept here because the options menu is rebuilt from these two values each time it is
     * invalidated.
     */
    public String languageName;
    public boolean nextEnabled;

    @Keep
    public EntryFragment() {
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once for each fragment instance, before any view exists, and handed this fragment
        // as its view. It is started later in onResume.
        presenter = new EntryPresenter(getRouter(),
                LocalRepository.getInstance(getActivity(), ServiceProvider.provideConfiguration()),
                this,
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideTicketUseCase(getActivity()),
                ServiceProvider.provideUserRepository(getActivity()),
                ServiceProvider.provideMessageUseCase(getActivity())
        );
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is cleared and inflated fresh on each rebuild. Item 0 is then given the stored
        // language name and enabled state.
        menu.clear();
        inflater.inflate(R.menu.ujet_menu_entry, menu);

        final MenuItem item = menu.getItem(0);
        // Stays null until showMessage finds a matching language code.
        item.setTitle(languageName);
        item.setEnabled(nextEnabled);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Navigation happens only if the presenter's view reports that it is attached. The click
        // is consumed in either case.
        if (item.getItemId() == R.id.ujet_menu_item_entry_language) {
            if (presenter.view.isAttached()) {
                presenter.view.showEntry();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.ujet_fragment_entry, container, false);

        ((LinearLayout) view.findViewById(R.id.entry_layout))
                .setBackgroundColor(getUiStyle().getPrimaryBackgroundColor());

        FrameLayout companyNameBackground =
                view.findViewById(R.id.company_name_background);
        companyName = companyNameBackground.findViewById(R.id.company_name);
        final ImageView companyLogo = view.findViewById(R.id.company_logo);
        // A logo from the style takes priority. The name block is made INVISIBLE, not GONE, so the
        // layout keeps its space.
        if (getUiStyle().getCompanyLogo() != null) {
            companyNameBackground.setVisibility(View.INVISIBLE);
            companyLogo.setVisibility(View.VISIBLE);
            companyLogo.setImageDrawable(getUiStyle().getCompanyLogo());
        } else {
            companyNameBackground.setVisibility(View.VISIBLE);
            companyNameBackground.setBackgroundColor(getUiStyle().getColorPrimary());
            UjetViewStyler.overrideTypeface(getUiStyle(), companyName);
            companyLogo.setVisibility(View.INVISIBLE);
        }
        setActionBarTitle();

        TextView customerSupport = view.findViewById(R.id.customer_support);
        UjetViewStyler.overrideTypeface(getUiStyle(), customerSupport);
        UjetViewStyler.stylePrimaryText(getUiStyle(), customerSupport);

        TextView runsOnUjet = view.findViewById(R.id.runs_on_ujet);
        UjetViewStyler.overrideTypeface(getUiStyle(), runsOnUjet);
        runsOnUjet.setTextColor(getUiStyle().getColorPrimary());

        nextButton = view.findViewById(R.id.next_button);
        UjetViewStyler.stylePrimaryButton(getUiStyle(), nextButton);
        nextButton.setOnClickListener(new EntryClickListener(this));

        // Without this call, onCreateOptionsMenu would not run and the language item would never
        // appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Cleared so the fragment does not hold views after they are destroyed.
        companyName = null;
        nextButton = null;
    }

    @Override
    public final void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public final boolean isAttached() {
        return isAdded();
    }

    @Override
    public final LoadTextAction getSession() {
        FragmentActivity activity = getActivity();
        // Returns null unless the fragment is added to a BaseActivity. Otherwise it first
        // reapplies that activity's locale, then returns the user repository.
        if (activity == null || !isAdded() || !(activity instanceof BaseActivity)) {
            return null;
        }
        BaseActivity ujetActivity = (BaseActivity) activity;

        LocaleProvider.setLocale(ujetActivity, ujetActivity.locale);

        return ServiceProvider.provideUserRepository(activity);
    }

    @Override
    public final void showProgress() {
        // Shows the server error text as a long toast, and does nothing while detached.
        int ujet_error_server =  R.string.ujet_error_server;
        if (getActivity() != null) {
            String string = getActivity().getString(ujet_error_server);
            Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void showEntry() {
        FragmentTransactions.replaceFragment(this, new LanguageFragment(), "LanguageFragment");
    }

    @Override
    public final void hideKeyboard() {
        // Reverses showSplash: Next is enabled again, its indicator is hidden and its label is
        // reset.
        nextButton.setEnabled(true);
        nextButton.setIndicatorVisible(false);
        nextButton.setText(getString(R.string.ujet_common_next));
    }

    @Override
    public final void showWebPage() {
        FragmentTransactions.replaceFragment(this, new WebPageFragment(), WebPageFragment.tag());
    }

    @Override
    public final void showError(final String message) {
        companyName.setText(message);
    }

    @Override
    public final void showSplash() {
        // Disables Next and shows its indicator, leaving the label unchanged until hideKeyboard
        // restores it.
        nextButton.setEnabled(false);
        nextButton.setIndicatorVisible(true);
    }

    @Override
    public final void showMessage(final String locale) {
        // The two resource arrays are parallel, so the code at index i names the language at
        // names[i]. If the locale equals codes[2], languageName becomes names[2]. The loop does
        // not stop early, so a later match wins. With no match, the previous name stays.
        String[] codes = getResources().getStringArray(R.array.ujet_language_codes);
        String[] names = getResources().getStringArray(R.array.ujet_language_names);

        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(locale)) {
                languageName = names[i];
            }
        }

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            // Detaching and attaching in one transaction destroys this fragment's view and creates
            // it again, running onDestroyView and onCreateView.
            boolean isDialogSource = ((BaseActivity) activity).showDialog(locale);
            if (isDialogSource) {
                // Re-attach this fragment so the views reload in the new language
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                }
            }
        }
    }

    @Override
    public final void showMenu() {
        // The instance and its tag are built from the same argument, so the tag matches the
        // fragment it labels.
        FragmentTransactions.replaceFragment(this, MenuFragment.newInstance(0), MenuFragment.formatTag(0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including returns from screens that replaced this one. The title
        // is set again afterwards.
        presenter.start();
        setActionBarTitle();
    }

    @Override
    public final void setInputEnabled(final boolean value) {
        // Stored for the next menu rebuild, which invalidateOptionsMenu triggers.
        nextEnabled = value;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
