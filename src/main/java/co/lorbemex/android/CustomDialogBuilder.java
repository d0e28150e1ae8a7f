/*
 * Builds the dialog for a BaseDialogFragment from the builder's fields. It binds the title and
 * body into the host, styles and sizes the content card, shows or hides the exit control, swaps
 * the custom content view into the host's container, and wraps the whole container in a title-less
 * Dialog whose window covers the screen. The host's rootView and contentView are shared with the
 * host, and each build replaces the content view an earlier build added.
 */
package co.lorbemex.android;

import android.app.Dialog;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.ui.style.UjetStyle;
import co.lorbemex.android.ui.util.DesignUtil;

public final class CustomDialogBuilder extends DialogBuilder {

    public CustomDialogBuilder(@NonNull BaseDialogFragment host, @NonNull UjetStyle uiStyle) {
        super(host, uiStyle);
    }

    @Override
    public final Dialog build() {
        Resources resources = host.getResources();
        ViewGroup customViewContainer = (ViewGroup) container.findViewById(R.id.custom_view_container);
        // rootView must be set before the content swap below, which adds and removes views through
        // it.
        host.rootView = customViewContainer;
        host.htmlBody = message;
        // The body and the title are each stored on the host right before their bind call, so each
        // bind reads the value set just above it.
        host.bindDescription();
        host.title = title;
        host.bindTitle();
        LinearLayout contentContainer = container.findViewById(R.id.content_view_container);
        contentContainer.setBackground(DesignUtil.createRoundedRectangleDrawable(
                uiStyle.getDialogBackgroundColor(),
                uiStyle.getColor(R.color.ujet_white),
                0,
                uiStyle.getButtonRadius()
        ));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = gravity;
        // A card with BOTTOM or TOP gravity that is not full height gets ujet_margin on that edge;
        // a MATCH_PARENT card gets no margin.
        if (gravity == Gravity.BOTTOM && height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.bottomMargin = (int) resources.getDimension(R.dimen.ujet_margin);
        } else if (gravity == Gravity.TOP && height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.topMargin = (int) resources.getDimension(R.dimen.ujet_margin);
        }

        // A positive flags value becomes the host's exit state and shows the exit control, and it
        // always sets the top margin, whatever the gravity; zero or a negative value hides the
        // control.
        if (flags > 0) {
            host.exitState = flags;
            layoutParams.topMargin = (int) resources.getDimension(R.dimen.ujet_margin);
            container.findViewById(R.id.exit).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.exit).setVisibility(View.GONE);
        }

        View customView;
        // A layout id wins over a supplied view; with neither, the host keeps its current content
        // view. The view is inflated without attaching so the old view can be removed before the
        // new one is added.
        if (contentId != 0) {
            customView = LayoutInflater.from(host.getActivity())
                    .inflate(contentId, customViewContainer, false);
            // Removing the previous content first keeps only one custom view in the container
            // across repeated builds.
            if (host.contentView != null) {
                host.rootView.removeView(host.contentView);
            }
            host.contentView = customView;
            host.rootView.addView(customView);
        } else if (contentView != null) {
            customView = contentView;
            if (host.contentView != null) {
                host.rootView.removeView(host.contentView);
            }
            host.contentView = customView;
            host.rootView.addView(customView);
        }

        Dialog dialog = new Dialog(host.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // Touches outside the card never dismiss the dialog; only the cancelable field decides
        // whether back press cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(container);

        Window window = Preconditions.checkNotNull(dialog.getWindow());
        // This local flags hides the builder's flags field and holds the activity window's flags
        // instead.
        int flags = host.getActivity().getWindow().getAttributes().flags;

        // Over the lock screen the dialog takes the full display size
        if ((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) > 0) {
            DisplayMetrics metrics = DesignUtil.getDisplayMetrics(host.getActivity());
            window.setLayout(metrics.widthPixels, metrics.heightPixels);
        } else {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // A dark translucent window background sits behind the card.
        window.setBackgroundDrawableResource(android.R.drawable.screen_background_dark_transparent);
        return dialog;
    }
}
