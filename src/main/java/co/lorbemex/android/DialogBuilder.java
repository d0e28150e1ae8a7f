/*
 * Base for dialog builders bound to a BaseDialogFragment host and a style. The constructor sets
 * the defaults: flags 1, no buttons, the host's dialog height, the display width minus the outside
 * margin, and a container inflated from the base dialog layout. The setters fill in title, message
 * and flags, and subclasses turn the collected state into a Dialog in build.
 */
package co.lorbemex.android;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.ui.style.UjetStyle;
import co.lorbemex.android.ui.util.DesignUtil;

/**
 * A support class for building dialogs.
 *
 */
public abstract class DialogBuilder {

    public final BaseDialogFragment host;
    public final UjetStyle uiStyle;

    public int height;
    public int gravity;
    public String title;
    public String message;
    public int flags;
    public View contentView;
    public int contentId;

    public int width;

    public ViewGroup container;
    public int buttonCount;

    public boolean cancelable;


    public DialogBuilder(@NonNull BaseDialogFragment host, @NonNull UjetStyle uiStyle) {
        int modalHeight;
        Context context;
        View view;

        this.flags = 1;
        this.buttonCount = 0;
        this.cancelable = false;
        this.host = Preconditions.checkNotNull(host);
        this.uiStyle = Preconditions.checkNotNull(uiStyle);
        modalHeight = this.host.getDialogHeight();
        this.height = modalHeight;
        BaseDialogFragment baseDialogFragment = this.host;
        // The host must already be attached to an activity, because the width, the resources and
        // the inflater all come from getActivity.
        context = baseDialogFragment.getActivity();
        // For example, a 1080 px wide display with a 48 px margin gives a width of 1032.
        this.width = DesignUtil.getDisplayMetrics(context).widthPixels -
                ((int) baseDialogFragment.getActivity().getResources().getDimension(R.dimen.ujet_dialog_outside_margin));


        LayoutInflater layoutInflater = LayoutInflater.from(baseDialogFragment.getActivity());
        view = layoutInflater.inflate(R.layout.ujet_base_dialog, null);
        this.container = (ViewGroup) view;
    }

    public final DialogBuilder setTitle(int resId) {
        title = host.getActivity().getResources().getString(resId);
        return this;
    }

    public final DialogBuilder setMessage(int resId) {
        message = host.getActivity().getResources().getString(resId);
        return this;
    }

    /**
     * Sets whether this dialog is cancelable.
     *
     * @param cancelable can be cancelable or not
     * @return the DialogBuilder for chaining
     */
    /**
     * Appends the string as a further paragraph of the message.
     */
    public final DialogBuilder addContent(int resId) {
        String content = host.getActivity().getResources().getString(resId);
        // The first paragraph becomes the message, and each later one is joined with two HTML line
        // breaks, so two calls give A<br><br>B.
        message = message == null ? content : message + "<br><br>" + content;
        return this;
    }

    public final DialogBuilder setCancelable(boolean cancelable) {
        if (cancelable) {
            // Bit 1 marks the dialog as cancelable. true sets bit 1 and clears the bit of value 2,
            // so flags 3 become 1. false clears only bit 1, so 3 becomes 2. The cancelable field
            // itself is left unchanged.
            flags = (flags | 1) & ~2;
        } else {
            flags = flags & (~1);
        }
        return this;
    }

    public abstract Dialog build();
}
