package co.lorbemex.android

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A dialog built from arguments. sendResult posts the chosen result to the parent fragment manager
 * under ARG_REQUEST_KEY.
 */
internal class BasicAlertDialogFragment : DialogFragment() {
    /**
     * The possible results.
     */
    enum class Result {
        /**
         * The alert dialog is canceled or the outside of the dialog is touched.
         */
        CANCELED,

        /**
         * The positive button is clicked.
         */
        POSITIVE,

        /**
         * The negative button is clicked.
         */
        NEGATIVE
    }

    /**
     * A factory for [BasicAlertDialogFragment]
     */
    companion object {
        /**
         * Creates a new instance of [BasicAlertDialogFragment]
         * @param title            The title of the alert dialog.
         * @param message          The message of the alert dialog.
         * @param positive         The positive button title of the alert dialog. If null, the positive
         * button is not generated.
         * @param negative         The negative button title of the alert dialog. If null, the negative
         * button is not generated.
         * @param cancelable       A boolean value indicating whether the alert dialog is cancelable
         * or not.
         * @return A new instance of [BasicAlertDialogFragment]
         */
        fun newInstance(
            title: String? = null,
            message: String,
            positive: String? = null,
            negative: String? = null,
            cancelable: Boolean = true
        ): BasicAlertDialogFragment {
            return BasicAlertDialogFragment().apply {
                // Every value goes into the arguments so the dialog can be rebuilt from them after
                // the fragment is recreated.
                arguments = bundleOf(
                    "ARG_REQUEST_KEY" to null,
                    "ARG_TITLE" to title,
                    "ARG_MESSAGE" to message,
                    "ARG_POSITIVE_BUTTON" to positive,
                    "ARG_NEGATIVE_BUTTON" to negative,
                    "ARG_CANCELABLE" to cancelable
                )
            }
        }

        /**
         * Gets the result of the alert dialog fragment.
         * @param fragmentResultBundle The fragment result.
         * @return the result of the alert dialog fragment.
         */
        fun getResult(fragmentResultBundle: Bundle): Result {
            // A bundle without KEY_RESULT throws IllegalArgumentException. A value of the wrong
            // type fails the cast below with ClassCastException.
            val result = fragmentResultBundle.getSerializable("KEY_RESULT")
                ?: throw IllegalArgumentException(
                    "getResult(Bundle) called with a bundle " +
                            "that is not obtained from the fragment result of " +
                            "BasicAlertDialogFragment"
                )
            return result as Result
        }
    }

    /**
     * Sends the [result] to the parent fragment.
     * @param result The result to be sent.
     */
    fun sendResult(result: Result) {
        // Nothing is posted when the arguments or the request key are missing.
        arguments?.getString("ARG_REQUEST_KEY")?.let { requestKey ->
            val bundle = bundleOf("KEY_RESULT" to result)
            parentFragmentManager.setFragmentResult(requestKey, bundle)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The flag is applied to the fragment, not the builder, because DialogFragment overrides
        // the dialog's own cancelable setting.
        isCancelable = arguments?.getBoolean("ARG_CANCELABLE") ?: true

        val builder = AlertDialog.Builder(activity)

        arguments?.getString("ARG_TITLE")?.let { title ->
            builder.setTitle(title)
        }
        arguments?.getString("ARG_MESSAGE")?.let { message ->
            builder.setMessage(message)
        }
        // A button is added only when its title is non-null.
        arguments?.getString("ARG_POSITIVE_BUTTON")?.let { positive ->
            builder.setPositiveButton(positive, ::onPositiveClick)
        }
        arguments?.getString("ARG_NEGATIVE_BUTTON")?.let { negative ->
            builder.setNegativeButton(negative, ::onNegativeClick)
        }
        // getBoolean never returns null, so the cancel listener is registered whenever arguments
        // exist, whatever the flag says.
        arguments?.getBoolean("ARG_CANCELABLE")?.let {
            builder.setOnCancelListener(::onCancelClick)
        }

        return builder.create()
    }

    /**
     * Sets the result to [Result.CANCELED] when the dialog is canceled.
     */
    private fun onCancelClick(dialog: DialogInterface) {
        sendResult(Result.CANCELED)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelClick(dialog)
    }

    /**
     * Sets the result to [Result.POSITIVE] when the positive button is clicked.
     */
    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        sendResult(Result.POSITIVE)
    }

    /**
     * Sets the result to [Result.NEGATIVE] when the negative button is clicked.
     */
    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
        sendResult(Result.NEGATIVE)
    }
}
