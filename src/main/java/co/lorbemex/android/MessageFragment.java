package co.lorbemex.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import co.lorbemex.android.ui.style.UjetViewStyler;

/**
 * Fragment that holds the message
 */
public class MessageFragment extends BaseFragment {

    /**
     * This fragment's arguments
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Create a new instance of this fragment
     */
    public static MessageFragment newInstance(String message) {
        // The title is always stored as null, so onCreateView falls back to setActionBarTitle.
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, null);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method is where view will be inflated
     *
     * @param inflater - layout inflater
     * @param container - parent view
     * @param savedInstanceState - saved instance state
     *
     * @return returns the view that will be drawn on screen
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujet_fragment_message, container, false);
        TextView messageContainer = (TextView) view.findViewById(R.id.message);

        // Styling
        UjetViewStyler.styleFragmentBackground(getUiStyle(), view);
        UjetViewStyler.stylePrimaryText(getUiStyle(), messageContainer);

        // With no arguments or no title, the default title is used. Otherwise the title is set
        // only when both the activity and its action bar exist.
        String title = null;
        if (getArguments() != null)
            title = getArguments().getString(ARG_TITLE, null);
        if (null == title) {
            setActionBarTitle();
        } else {
            BaseActivity activity = ((BaseActivity) getActivity());
            if (activity != null) {
                ActionBar actionBar = activity.getSupportActionBar();
                if (null != actionBar) {
                    actionBar.setTitle(title);
                }
            }
        }

        // The "menu disabled" text applies only when there are no arguments. With arguments but no
        // message, message is null and the view stays empty.
        String message = getString(R.string.ujet_menu_disabled);
        if (getArguments() != null)
            message = getArguments().getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            LinkTextUtils.LinkFormatter linkTextUtils = LinkTextUtils.LinkFormatter;
            // Markup links are checked before a plain URL, and plain text is the fallback. Markup
            // links need a clickable view with LinkMovementMethod to respond to taps.
            if (linkTextUtils.isLinkMarkup(message)) {
                // Show links if they use Markup format
                messageContainer.setText(
                        linkTextUtils.formatLinks(message, getActivity(), "manual_redirection"));
                messageContainer.setClickable(true);
                messageContainer.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (ValidationUtils.isValidUrl(message)) {
                // Or linkify the plain text URL
                TextLinkifier.linkify(messageContainer, message, "manual_redirection");
            } else {
                messageContainer.setText(message);
            }
        }

        // Needed so onCreateOptionsMenu runs and replaces the host's items with the exit item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Make sure to call clear so that only our exit menu item is displayed
        menu.clear();
        inflater.inflate(R.menu.ujet_menu_exit, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The exit item finishes the host activity. The event is consumed even when the fragment
        // is detached.
        if (item.getItemId() == R.id.ujet_menu_item_exit) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
