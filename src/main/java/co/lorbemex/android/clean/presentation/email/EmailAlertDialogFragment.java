/*
 * Shows an email confirmation dialog. newInstance packs its settings into the arguments Bundle,
 * onCreate copies them into public fields, and onCreateDialog builds the layout from those fields.
 * When changesLostAlert is set, the dialog shows continue and discard buttons; otherwise it shows
 * one confirm button. Every button calls dismissWithResult, which reports RESULT_OK and a
 * changes-cleared flag to the parent fragment manager under the request key. dismissDialog reports
 * RESULT_CANCELED on the same key instead.
 */
package co.lorbemex.android.clean.presentation.email;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.BaseDialogFragment;
import co.lorbemex.android.DialogBuilder;
import co.lorbemex.android.R;
import co.lorbemex.android.ui.button.FancyButton;
import co.lorbemex.android.ui.style.UjetViewStyler;

/**
 * Fragment used to show email confirmation dialog.
 */
public class EmailAlertDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate, so each pair must use the
     * same constant.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CHANGES_LOST_ALERT_DIALOG = "changes_lost_alert_dialog";
    private static final String ARG_IS_EMAIL_DELIVERED = "is_email_delivered";
    /**
     * Keys of the result Bundle. Any listener registered on the request key must read these exact
     * strings.
     */
    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String ARGS_REQUEST_KEY = "args_request_key";
    private static final String ARGS_REQUEST_CODE = "args_request_code";
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_CLICKED_BUTTON_DETAILS =
            "extras_clicked_button_details";

    /**
     * Filled in onCreate from the arguments. Without arguments they keep the defaults false, null
     * and 0.
     */
    public boolean emailDelivered;
    public String message;
    public boolean changesLostAlert;
    public String requestKey;
    public String title;
    public int requestCode;

    /**
     * Creates instance of {@link EmailAlertDialogFragment}.
     *
     * @param key              request key used to deliver the fragment result.
     * @param requestCode      request code.
     * @param title            dialog title.
     * @param message          dialog message.
     * @param changesLostAlert show continue and discard buttons instead of the confirm button.
     * @param emailDelivered   show the email success icon.
     * @return EmailAlertDialogFragment.
     */
    public static EmailAlertDialogFragment newInstance(@NonNull final String key,
                                                       final int requestCode,
                                                       final String title,
                                                       @NonNull final String message,
                                                       final boolean changesLostAlert,
                                                       final boolean emailDelivered) {

        // Keeping the values in the arguments Bundle, not only in fields, lets the framework hand
        // them back when it recreates the fragment.
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CHANGES_LOST_ALERT_DIALOG, changesLostAlert);
        args.putBoolean(ARG_IS_EMAIL_DELIVERED, emailDelivered);
        args.putString(ARGS_REQUEST_KEY, key);
        args.putInt(ARGS_REQUEST_CODE, requestCode);

        final EmailAlertDialogFragment fragment = new EmailAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Keep
    public EmailAlertDialogFragment() {
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            message = args.getString(ARG_MESSAGE);
            // A null or absent title becomes an empty string, while message keeps null so the
            // check below can catch it.
            title = args.getString(ARG_TITLE, "");
            changesLostAlert = args.getBoolean(ARG_CHANGES_LOST_ALERT_DIALOG, false);
            emailDelivered = args.getBoolean(ARG_IS_EMAIL_DELIVERED, false);
            requestKey = args.getString(ARGS_REQUEST_KEY);
            // Reads 0 when the key is absent.
            requestCode = args.getInt(ARGS_REQUEST_CODE);
        }
        // A dialog with no message closes at once. This also covers a fragment created without
        // arguments.
        if (message == null) {
            dismiss();
        }
    }

    /**
     * Dismiss dialog on continue button clicked.
     *
     * @param view continue button
     */
    private void onContinueClicked(final View view) {
        // Continue keeps the user's changes, so it reports false, the same as confirm.
        dismissWithResult(false);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final DialogBuilder builder = createRouter();
        builder.contentId = R.layout.ujet_dialog_alert_email;
        builder.title = title;
        builder.gravity = Gravity.CENTER;
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog is only as tall as
        // its content.
        builder.height = -2;
        final Dialog dialog = builder.setCancelable(false).build();

        // The message is set as the body before bindDescription is called, so the description is
        // bound with this dialog's text.
        htmlBody = message;
        bindDescription();

        // Handle email success icon, if needed
        final ImageView emailSuccessIcon = dialog.findViewById(R.id.email_success_icon);
        emailSuccessIcon.setImageResource(getStyle().getEmailSuccessIcon());
        // GONE rather than INVISIBLE, so the icon takes no space when the email was not delivered.
        emailSuccessIcon.setVisibility(emailDelivered ? View.VISIBLE : View.GONE);

        // All three buttons are styled and wired every time. The branch below decides which ones
        // are shown.
        final FancyButton confirmButton = dialog.findViewById(R.id.confirm);
        UjetViewStyler.stylePrimaryButton(getStyle(), confirmButton);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        final FancyButton continueButton = dialog.findViewById(R.id.continue_button);
        UjetViewStyler.stylePrimaryButton(getStyle(), continueButton);
        continueButton.setOnClickListener(this::onContinueClicked);

        final FancyButton discardButton = dialog.findViewById(R.id.discard_button);
        UjetViewStyler.stylePrimaryButton(getStyle(), discardButton);
        discardButton.setOnClickListener(this::onDiscardClicked);

        final LinearLayout buttonContainer = dialog.findViewById(R.id.buttonContainer);
        // Exactly one choice is visible: the container with continue and discard, or the lone
        // confirm button.
        if (changesLostAlert) {
            buttonContainer.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        return dialog;
    }

    /**
     * Dismiss dialog on confirm button clicked.
     *
     * @param view confirm button
     */
    private void onConfirmClicked(final View view) {
        dismissWithResult(false);
    }

    /**
     * Dismiss dialog on discard button clicked.
     *
     * @param view discard button.
     */
    private void onDiscardClicked(final View view) {
        // Discard is the only button that reports true for changes cleared.
        dismissWithResult(true);
    }

    /**
     * Send back the result of {@link EmailAlertDialogFragment}
     * when clicked on confirm, continue or discard button.
     *
     * @param isChangesCleared if changes were cleared
     */
    public final void dismissWithResult(final boolean isChangesCleared) {
        // For example, a discard click sends request_code as requestCode, result_code as RESULT_OK
        // and extras_clicked_button_details as true.
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_REQUEST_CODE, requestCode);
        extras.putInt(EXTRA_RESULT_CODE, Activity.RESULT_OK);
        extras.putBoolean(EXTRA_CLICKED_BUTTON_DETAILS, isChangesCleared);

        // Without a request key, no result is delivered, but the dialog still closes.
        if (requestKey != null) {
            getParentFragmentManager().setFragmentResult(requestKey, extras);
        }
        dismiss();
    }

    @Override
    public final void dismissDialog() {
        // Unlike dismissWithResult, this Bundle has no clicked-button flag and carries
        // RESULT_CANCELED. Listeners should check the result code before they read the flag.
        final Bundle extras = new Bundle();
        extras.putInt(EXTRA_REQUEST_CODE, requestCode);
        extras.putInt(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED);

        if (requestKey != null) {
            getParentFragmentManager().setFragmentResult(requestKey, extras);
        }
        dismiss();
    }
}
