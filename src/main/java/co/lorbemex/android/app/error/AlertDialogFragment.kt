/*
 * Shows a non-cancelable alert whose text comes from the fragment arguments, and reports how it
 * was closed through the FragmentManager fragment-result API. The companion factories fill the
 * argument Bundle, onCreate copies it into fields, and onCreateDialog builds the views from those
 * fields, so the arguments must be set before the fragment is created. The confirm button reports
 * RESULT_OK and dismissDialog reports RESULT_CANCELED, each keyed by the request key and carrying
 * the request code. Every dismiss call runs dismissListener after the base dismissal.
 */
package co.lorbemex.android.app.error

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.R
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * Generic system alert [android.app.Dialog]
 */
class AlertDialogFragment @Keep constructor() : BaseDialogFragment() {

    /**
     * Copied from the arguments in onCreate and read in onCreateDialog; null when absent.
     */
    private var title: String? = null
    private var message: String? = null
    private var confirmButtonMessage: String? = null
    private var alertIconEnabled: Boolean = false

    /**
     * Runs after every dismiss(), including the confirm-button and dismissDialog paths and the
     * early dismissal in onCreate.
     */
    var dismissListener: (() -> Unit)? = null

    /**
     * Cancel path: the caller receives RESULT_CANCELED before the dialog closes.
     */
    override fun dismissDialog() {
        sendResult(Activity.RESULT_CANCELED)
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        dismissListener?.invoke()
    }

    /**
     * The request code defaults to Int.MIN_VALUE when the arguments or the key are missing. When
     * there is no args_request_key, no result is posted at all.
     */
    private fun sendResult(resultCode: Int) {
        // Send result to the FragmentManager
        val requestKey = arguments?.getString("args_request_key", null)
        val resultBundle = bundleOf(
            "request_code" to (arguments?.getInt("args_request_code", Int.MIN_VALUE) ?: Int.MIN_VALUE),
            "result_code" to resultCode
        )
        if (requestKey != null) {
            parentFragmentManager.setFragmentResult(
                requestKey,
                resultBundle
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            message = it.getString("message")
            confirmButtonMessage = it.getString("confirm_button_message")
            // Bundle.getString(key, default) returns the default when the key is absent or maps to
            // null. So createDialog, which puts a null title and error=false, ends with no title.
            // createErrorDialog puts no title and error=true, so it gets the common error string.
            title = it.getString(
                "title",
                if (it.getBoolean("error", false)) {
                    getString(R.string.ujet_common_error)
                } else {
                    null
                }
            )
            alertIconEnabled = it.getBoolean("alert_icon_enabled", false)
        }

        // If the alert doesn't have a message, it's invalid. Just dismiss it
        if (message == null) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()
        builder.contentId = R.layout.ujet_dialog_alert
        builder.title = title
        builder.gravity = Gravity.CENTER
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Non-cancelable, so back presses and outside taps do not close it. The confirm button or
        // the dismiss calls must close it.
        val dialog = builder.setCancelable(false).build()

        // The message must be assigned to the inherited htmlBody before bindDescription renders
        // it.
        htmlBody = message
        bindDescription()

        val icon: ImageView = dialog.findViewById(R.id.icon)
        icon.setImageResource(R.drawable.ujet_ic_alert)

        // The icon is always loaded but stays hidden (GONE, taking no space) unless
        // alert_icon_enabled was true.
        icon.setVisibility(
            if (alertIconEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

        val confirm: FancyButton = dialog.findViewById(R.id.confirm)
        UjetViewStyler.stylePrimaryButton(ujetStyle(), confirm)
        // Neither factory sets confirm_button_message, so the button normally keeps its layout
        // text.
        confirmButtonMessage?.let {
            confirm.text = it
        }

        // The result is sent before dismiss, so the RESULT_OK bundle is posted before
        // dismissListener runs.
        confirm.setOnClickListener { v: View ->
            this@AlertDialogFragment.sendResult(Activity.RESULT_OK)
            dismiss()
        }

        return dialog
    }

    @Keep
    companion object AlertDialogFactory {
        /**
         * Creates new instance of error dialog.
         *
         * @param errorMessage Error message which will be shown as the dialog's text label.
         */
        fun createErrorDialog(errorMessage: String, requestCode: Int): AlertDialogFragment {
            val dialog = AlertDialogFragment()

            val args = Bundle()
            args.putString("message", errorMessage)
            args.putBoolean("error", true)
            args.putString("args_request_key", "ChatFragment")
            args.putInt("args_request_code", requestCode)
            dialog.arguments = args

            return dialog
        }

        /**
         * Creates new instance of dialog.
         */
        fun createDialog(
            requestKey: String,
            requestCode: Int,
            message: String,
            alertIconEnabled: Boolean
        ): AlertDialogFragment {
            // The explicit null title and error=false make onCreate leave the title empty.
            val args = bundleOf(
                "title" to null,
                "message" to message,
                "error" to false,
                "alert_icon_enabled" to alertIconEnabled,
                "args_request_key" to requestKey,
                "args_request_code" to requestCode,
            )

            val dialog = AlertDialogFragment()
            dialog.arguments = args

            return dialog
        }
    }
}
