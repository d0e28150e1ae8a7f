/*
 * Shows a picker of languages sorted by display name and saves the chosen language code through a
 * ChatSyncManager built in onCreate. The picker listener writes the current choice into the
 * manager's chatId. The Next button copies that value into fallbackId and runs SetLanguageUseCase
 * with a LanguageSetCallback. attach fills the picker from a list of codes, so it needs
 * onCreateView to have run first. The selected code survives recreation through the saved instance
 * state.
 */
package co.lorbemex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import co.lorbemex.android.clean.presentation.entry.EntryFragment;
import co.lorbemex.android.data.LocalRepository;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.picker.Picker;
import co.lorbemex.android.ui.picker.PickerSettings;
import co.lorbemex.android.ui.style.UjetViewStyler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends BaseFragment implements AttachmentView2 {

    /**
     * Bundle key for the selection: onSaveInstanceState writes the chosen language code under it,
     * and onCreate reads it back.
     */
    private static final String SELECTED_LANGUAGE_INDEX_KEY = "SELECTED_LANGUAGE_INDEX_KEY";

    public ChatSyncManager presenter;

    /**
     * Parallel lists filled by sortLanguages: the name at index i belongs to the code at index i,
     * and picker positions index into both.
     */
    public ArrayList<String> languageNames;
    public ArrayList<String> languageCodes;

    public String selectedLanguage;
    public Picker picker;

    /**
     * Code-to-name lookup, built once from the two language resource arrays and reused by later
     * sortLanguages calls.
     */
    public HashMap<String, String> languageMap;

    /**
     * Orders two codes by their display names under the collator's locale rules, not by the codes
     * themselves.
     */
    private int compareLanguages(Collator collator, String code1, String code2) {
        return collator.compare(languageMap.get(code1), languageMap.get(code2));
    }

    @Override
    public final void showFileError(final String msg) {
        final FragmentActivity activity = getActivity();
        // Returns silently when the fragment has no activity; a dialog appears only if the host is
        // a BaseActivity.
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(msg);
        }
    }

    @Override
    public final boolean isAttached() {
        return isAdded();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on a fresh start or when nothing was saved under the key.
        selectedLanguage = savedInstanceState != null
                ? savedInstanceState.getString(SELECTED_LANGUAGE_INDEX_KEY, null)
                : null;

        LocalRepository repository = LocalRepository.getInstance(
                getContext(), ServiceProvider.provideConfiguration()
        );

        TaskExecutor useCaseHandler = ServiceProvider.provideUseCaseHandler();

        ListenerMarker channelStore = ServiceProvider.provideEndUserStore(getActivity());
        UjetMarker ujetMarker = ServiceProvider.provideChatCache(getActivity());
        TaskRequest chatChannelStore = new TaskRequest(channelStore, ujetMarker);
        LoadTextAction textRepository = ServiceProvider.provideUserRepository(getActivity());
        Marker2 syncCache = ServiceProvider.provideSyncCache(getActivity());
        SetLanguageUseCase setLanguageUseCase = new SetLanguageUseCase(syncCache);

        // Collaborators come from ServiceProvider and LocalRepository, TaskRequest and
        // SetLanguageUseCase are built here, and the restored selection is passed in.
        presenter = new ChatSyncManager(repository, useCaseHandler, chatChannelStore,
                textRepository, setLanguageUseCase, this, selectedLanguage);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(
                R.layout.ujet_fragment_single_choice, container, false
        );

        UjetViewStyler.styleFragmentBackground(getUiStyle(), rootView);

        picker = rootView.findViewById(R.id.picker);
        picker.setOnClickItemPickerListener(new Picker.PickerItemClickListener() {
            @Override
            public void onItemClickPicker(int index, int responseId, String text) {
                // responseId indexes languageCodes, which sortLanguages keeps in the same order as
                // the names shown. The code goes into both the fragment and the manager's chatId,
                // which Next later saves.
                selectedLanguage = languageCodes.get(responseId);
                presenter.chatId = languageCodes.get(responseId);
            }

            @Override
            public void onCenterItemChanged(int responseId) {
                // Scrolling alone also updates the choice, so Next saves the centered item even
                // without a tap.
                selectedLanguage = languageCodes.get(responseId);
                presenter.chatId = languageCodes.get(responseId);
            }
        });

        final TextView titleView = rootView.findViewById(R.id.title_view);
        // Use overriding font-family
        UjetViewStyler.overrideTypeface(getUiStyle(), titleView);
        UjetViewStyler.stylePrimaryText(getUiStyle(), titleView);
        titleView.setText(getString(R.string.ujet_language_title));

        final TextView descView = rootView.findViewById(R.id.description);
        // Use overriding font-family
        UjetViewStyler.overrideTypeface(getUiStyle(), descView);
        UjetViewStyler.styleSecondaryText(getUiStyle(), descView);
        descView.setText(R.string.ujet_language_description);

        final FancyButton nextButton = rootView.findViewById(R.id.next_button);
        UjetViewStyler.stylePrimaryButton(getUiStyle(), nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store the picked language and save it
                final ChatSyncManager manager = presenter;
                // Chained assignment: the current chatId becomes both fallbackId and the language
                // sent in the request.
                final String language = manager.fallbackId = manager.chatId;
                manager.chatStore.executeWithCallback(manager.channelStore,
                        new SetLanguageUseCase.SetLanguageRequest(language),
                        new LanguageSetCallback(manager));
            }
        });

        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Released with the view, so attach can only run after onCreateView has created it again.
        picker = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        presenter.registerListeners();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(SELECTED_LANGUAGE_INDEX_KEY, selectedLanguage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void showRetry() {
        Activity a = getActivity();
        if (a == null) return;
        final Intent intent = a.getIntent();
        // Finish the current activity and start it again with the same intent.
        a.finish();
        startActivity(intent);
        // Then reset the back stack to the entry screen.
        FragmentTransactions.replaceFragmentClearingBackStack(
                this, new EntryFragment(), "EntryFragment"
        );
    }

    @Override
    public final void attach(List<String> locales, String currentLocale) {
        // sortLanguages replaces both lists, so the index below refers to the sorted order.
        sortLanguages(locales);

        int currentIndex = languageCodes.indexOf(currentLocale);
        // An unknown or null current locale falls back to the first sorted language. For example,
        // codes [en, fr] with currentLocale "de" select index 0.
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        picker.setSettings(new PickerSettings.Builder()
                .withItems(languageNames, currentIndex)
                .withBackgroundColor(getUiStyle().getPickerBackgroundColor())
                .build());
        UjetViewStyler.stylePickerView(getUiStyle(), picker);
    }

    /**
     * Copies the given codes and sorts them by display name, using a Collator for the activity's
     * current locale. It then builds the name list in the same order and leaves the input list
     * unchanged.
     */
    public final void sortLanguages(List<String> languageList) {
        languageNames = new ArrayList<>();
        languageCodes = new ArrayList<>();
        languageCodes.addAll(languageList);

        // The map is built only on the first call. Both arrays must align index by index, and the
        // names array must be at least as long as the codes array.
        if (languageMap == null) {
            final String[] languageCodeArray = this.getResources().getStringArray(R.array.ujet_language_codes);
            final String[] languageNameArray = this.getResources().getStringArray(R.array.ujet_language_names);
            languageMap = new HashMap<>();
            for (int i = 0; i < languageCodeArray.length; i++) {
                languageMap.put(languageCodeArray[i], languageNameArray[i]);
            }
        }

        Locale currentLocale = LocaleUtils.getCurrentLocale(getActivity());
        final Collator collator = Collator.getInstance(currentLocale);

        // Example: if the map gives "fr" to French and "en" to English, input [fr, en] sorts to
        // [en, fr] and the names become [English, French].
        Collections.sort(languageCodes, new Comparator<String>() {
            @Override
            public int compare(String code1, String code2) {
                return compareLanguages(collator, code1, code2);
            }
        });

        for (String code : languageCodes) {
            languageNames.add(languageMap.get(code));
        }

    }
}
