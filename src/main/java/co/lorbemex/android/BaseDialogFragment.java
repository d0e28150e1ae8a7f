/*
 * Base dialog for the SDK screens. It pulls the style and API client from ServiceProvider, binds
 * the title, description and exit button found in the dialog's layout, shows a header bar only
 * while one of those two controls is visible, and dismisses on a back press. Dependencies are
 * fetched in onAttach and onCreate and dropped in onDetach, and the getters fetch them again when
 * needed. View references are cleared in onDestroyView and found again in onStart, which binds the
 * title, then the description, then the exit button. Cancelling the dialog finishes the host
 * activity.
 */
package co.lorbemex.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import co.lorbemex.android.ui.style.UjetStyle;
import co.lorbemex.android.ui.util.DesignUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    @Nullable
    public TextView titleView;
    @Nullable
    public String title;
    public UjetApi presenter;
    @Nullable
    public String htmlBody;
    @Nullable
    public TextView descriptionView;
    @Nullable
    public View headerBar;
    @Nullable
    public View exitButton;
    @Nullable
    public View contentView;
    @Nullable
    public ViewGroup rootView;
    @Nullable
    public UjetStyle style;
    public int exitState;

    /**
     * Dismisses on a full back press. A first ACTION_DOWN with no repeat sets keyDown and is
     * consumed, and the ACTION_UP that follows calls dismissDialog and resets the flag. Repeated
     * key events, and an UP with no DOWN before it, return false and are left to the dialog's
     * default handling.
     */
    public final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        boolean keyDown = false;

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyDown = true;
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && keyDown) {
                    dismissDialog();
                    keyDown = false;
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Re-runs initDependencies with the current activity when presenter is null, as it is after
     * onDetach.
     */
    @NonNull
    public final UjetApi getPresenter() {
        if (presenter == null) {
            initDependencies(getActivity());
        }
        return presenter;
    }

    @NonNull
    /**
     * The support API client under the name the dialogs use.
     */
    public final UjetApi apiManager() {
        return getPresenter();
    }

    /**
     * Each call builds a new CustomDialogBuilder bound to this fragment and its current style.
     */
    public final DialogBuilder createRouter() {
        return new CustomDialogBuilder(this, getStyle());
    }

    /**
     * Screen height in pixels minus the ujet_dialog_top_margin dimension. For example, 1920 minus
     * a 96 pixel margin gives 1824.
     */
    public final int getDialogHeight() {
        return DesignUtil.getDisplayMetrics(getActivity()).heightPixels - (int) getResources().getDimension(R.dimen.ujet_dialog_top_margin);

    }

    /**
     * Gives the same height as getDialogHeight, passed through a float division by 1 and cast back
     * to int.
     */
    public final int getDialogMaxHeight() {
        return (int) ((DesignUtil.getDisplayMetrics(getActivity()).heightPixels - (int) getResources().getDimension(R.dimen.ujet_dialog_top_margin)) / 1f);
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Fetches the style and API client from ServiceProvider and also asks for the Ujet context,
     * whose return value is not kept.
     */
    public final void initDependencies(Context context) {
        style = ServiceProvider.provideStyle(context);
        presenter = ServiceProvider.provideApiClient(context);
        ServiceProvider.provideUjetContext(context);
    }

    /**
     * The SDK style that the dialog's views are painted with.
     */
    @NonNull
    public final UjetStyle ujetStyle() {
        return getStyle();
    }

    @NonNull
    public final UjetStyle getStyle() {
        if (style == null) {
            initDependencies(getActivity());
        }
        return style;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        initDependencies(getActivity());
    }

    /**
     * Final, so every subclass finishes the host activity on cancel whenever an activity is still
     * attached.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
        Logger3.logAssert("onCancel %s", getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDependencies(getActivity());
        Logger3.logAssert("onCreate %s", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger3.logAssert("onDestroy %s", getClass().getSimpleName());
    }

    /**
     * Views are nulled here so that the lookups in onStart, bindTitle, bindDescription and
     * updateHeaderVisibility find them again in the next dialog view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        descriptionView = null;
        headerBar = null;
        exitButton = null;
        contentView = null;
        rootView = null;
        Logger3.logAssert("onDestroyView %s", getClass().getSimpleName());
    }

    /**
     * Clearing style and presenter makes getStyle and getPresenter rebuild them on next use.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        style = null;
        presenter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger3.logAssert("onPause %s", getClass().getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Installs the back-key handling each time the fragment resumes, but only if a dialog
        // exists.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(keyListener);
        }
        Logger3.logAssert("onResume %s", getClass().getSimpleName());
    }

    @Override
    public final void onStart() {
        super.onStart();
        bindTitle();
        bindDescription();
        // The exit button is looked up only while the field is null. Its click listener and the
        // header update run only at that first lookup.
        if (exitButton == null && getDialog() != null) {
            exitButton = getDialog().findViewById(R.id.exit);
            if (exitButton != null) {
                exitButton.setOnClickListener(new ExitClickListener(this));
            }
            updateHeaderVisibility();
        }
        Logger3.logAssert("onStart %s", getClass().getSimpleName());
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger3.logAssert("onStop %s", getClass().getSimpleName());
    }

    public final void bindTitle() {
        // All caps, the bold typeface and the primary color are applied only when the view is
        // first found, not on each bind.
        if (titleView == null && getDialog() != null) {
            titleView = getDialog().findViewById(R.id.titleTextView);
            if (titleView != null) {
                titleView.setAllCaps(true);
                titleView.setTypeface(getStyle().getTypeFace(), Typeface.BOLD);
                titleView.setTextColor(getStyle().getTextPrimaryColor());
            }
        }
        // A null title hides the title view. A non-null title is upper-cased before HTML parsing,
        // so Hello shows as HELLO.
        if (title == null && titleView != null) {
            titleView.setVisibility(View.GONE);
        } else if (title != null && titleView != null) {
            titleView.setText(Html.fromHtml(title.toUpperCase()));
            titleView.setVisibility(View.VISIBLE);
        }
        updateHeaderVisibility();
    }

    public final void bindDescription() {
        if (descriptionView == null && getDialog() != null) {
            descriptionView = getDialog().findViewById(R.id.description);
            if (descriptionView != null) {
                descriptionView.setTypeface(getStyle().getTypeFace());
                descriptionView.setTextColor(getStyle().getTextSecondaryColor());
            }
        }
        // A null or empty htmlBody leaves the description untouched. Otherwise link markup is
        // checked first, then a bare valid URL, and only then plain HTML, so a body that is just a
        // URL is linkified rather than parsed as HTML.
        if (descriptionView != null && !TextUtils.isEmpty(htmlBody)) {
            if (LinkTextUtils.LinkFormatter.isLinkMarkup(htmlBody)) {
                SpannableStringBuilder spannableStr = LinkTextUtils.LinkFormatter.formatLinks(htmlBody, getActivity(), "after_hours");
                descriptionView.setText(spannableStr);
                descriptionView.setClickable(true);
                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (ValidationUtils.isValidUrl(htmlBody)) {
                TextLinkifier.linkify(descriptionView, htmlBody, "after_hours");
            } else {
                descriptionView.setText(Html.fromHtml(htmlBody));
            }
        }
    }

    public final void updateHeaderVisibility() {
        if (headerBar == null && getDialog() != null) {
            headerBar = getDialog().findViewById(R.id.header_bar);
        }
        if (headerBar != null) {
            // The header shows when either the title or the exit button exists and is not GONE,
            // and INVISIBLE counts as showing. For example, a GONE title with a VISIBLE exit
            // button keeps the header visible.
            headerBar.setVisibility(titleView != null && titleView.getVisibility() != View.GONE || exitButton != null && exitButton.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
        }
    }

}
