package co.lorbemex.android;

import android.view.View;

/**
 * The exit button of an SDK dialog: it closes the dialog as the back key does.
 */
public final class ExitClickListener implements View.OnClickListener {
    public final BaseDialogFragment dialog;

    public ExitClickListener(BaseDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissDialog();
    }
}
