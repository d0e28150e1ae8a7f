/*
 * Shows a non-cancelable dialog about a lost connection, with a progress spinner tinted in the
 * primary style color and a single button. onCreate reads the message and button text from the
 * arguments, falling back to string resources, and onCreateDialog binds them. dismissDialog does
 * nothing, so the dialog closes only through the button, dismiss(), or dismissWithoutCallback,
 * which skips dismissListener. show() ignores repeated calls while the dialog is already visible.
 */
package co.lorbemex.android.app.error

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.FragmentManager
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.R
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * Connectivity [android.app.Dialog]
 */
class ConnectivityDialogFragment @Keep constructor() : BaseDialogFragment() {

    private var message: String? = null
    private var buttonText: String? = null
    /**
     * Invoked after dismiss(), including the button tap, but not after dismissWithoutCallback.
     */
    var dismissListener: (() -> Unit)? = null

    /**
     * Left empty so that the base class's dismiss request cannot close this dialog.
     */
    override fun dismissDialog() {
        // Do nothing
    }

    override fun dismiss() {
        super.dismiss()
        dismissListener?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fallbacks apply only when arguments exist. With null arguments both fields stay null
        // and the button text is set to null.
        arguments?.let {
            message = it.getString("dialog_message")
                ?: getString(R.string.ujet_call_network_connection_lost)
            buttonText = it.getString("button_text")
                ?: getString(R.string.ujet_incall_disconnect)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()
        builder.contentId = R.layout.ujet_dialog_connectivity
        // The connectivity-issue resource is passed to setMessage, and the returned builder
        // carries the remaining settings.
        val titledBuilder = builder.setMessage(R.string.ujet_error_connectivity_issue)
        titledBuilder.gravity = Gravity.CENTER
        titledBuilder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val dialog = titledBuilder.setCancelable(false).build()

        htmlBody = message
        bindDescription()

        val confirm: FancyButton = dialog.findViewById(R.id.confirm)
        UjetViewStyler.stylePrimaryButton(ujetStyle(), confirm)

        // The button defaults to the in-call disconnect text when no button_text argument was
        // given.
        confirm.text = buttonText
        confirm.setOnClickListener { this@ConnectivityDialogFragment.dismiss() }

        val progressBar: ProgressBar = dialog.findViewById(R.id.progressBar)
        // SRC_IN replaces the spinner's own colors with colorPrimary while keeping its shape.
        progressBar.indeterminateDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ujetStyle().colorPrimary, BlendModeCompat.SRC_IN)
        )
        return dialog
    }

    /**
     * Calls the base dismiss directly, bypassing the override, so dismissListener is not invoked.
     */
    fun dismissWithoutCallback() {
        super.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Returns early only when a dialog exists, is showing, and the fragment is not being
        // removed. This prevents a second show of the same instance while visible.
        if (dialog != null && dialog!!.isShowing && !isRemoving) {
            return
        }
        super.show(manager, tag)
    }

    @Keep
    companion object ConnectivityDialogFactory {
        /**
         * Creates new instance of connectivity dialog.
         */
        fun createDialog(
            message: String,
            buttonText: String
        ): ConnectivityDialogFragment {
            // Both values go into the arguments, so onCreate uses them instead of the resource
            // fallbacks.
            val dialog = ConnectivityDialogFragment()

            val args = Bundle()
            args.putString("dialog_message", message)
            args.putString("button_text", buttonText)
            dialog.arguments = args

            return dialog
        }
    }
}
