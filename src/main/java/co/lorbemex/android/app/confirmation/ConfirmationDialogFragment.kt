/*
 * Two-button confirmation dialog whose texts, request key and request code travel in the fragment
 * arguments built by the factory. onCreate reads them back before onCreateDialog fills the layout.
 * A click on either action button, or on the close button, posts a result bundle through the
 * parent fragment manager under the request key and then dismisses. Button clicks carry RESULT_OK
 * plus a true flag naming the clicked button, while the close button carries RESULT_CANCELED.
 * Callers read these results with a fragment result listener registered under the same key.
 */
package co.lorbemex.android.app.confirmation

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.Logger2
import co.lorbemex.android.R
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * A confirmation dialog.
 *
 * Use [ConfirmationDialogFragment.FACTORY] to create an instance of the dialog.
 *
 * You should also register a [FragmentManager.setFragmentResultListener] for the result key
 * using your requestKey and requestCode.
 *
 * @see ConfirmationDialogFactory
 */
internal class ConfirmationDialogFragment : BaseDialogFragment {

    private var title: String? = null
    private var message: String? = null
    private var firstButton: String? = null
    private var secondButton: String? = null

    private var requestKey: String? = null
    /**
     * Integer.MIN_VALUE is the fallback when the arguments hold no request code, and it is then
     * echoed back in every result.
     */
    private var requestCode: Int = Integer.MIN_VALUE

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * come from the arguments bundle. Keep stops code shrinking from removing the constructor.
     */
    @Keep
    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        if (args != null) {
            title = args.getString(ARGS_TITLE, null)
            message = args.getString(ARGS_MESSAGE, null)
            firstButton = args.getString(ARGS_FIRST_BUTTON, null)
            secondButton = args.getString(ARGS_SECOND_BUTTON, null)
            requestKey = args.getString(ARGS_REQUEST_KEY, null)
            requestCode = args.getInt(ARGS_REQUEST_CODE, Integer.MIN_VALUE)
        }

        // Missing button text? Dismiss!
        if (TextUtils.isEmpty(firstButton)
            || TextUtils.isEmpty(secondButton)
        ) {
            dismiss()
        }

        Logger2.v(null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val router = createRouter()
        router.contentId = R.layout.ujet_dialog_alert_confirmation
        router.gravity = Gravity.CENTER
        router.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The dialog is built non-cancelable, which leaves the close button and the two action
        // buttons as its routes out, and each of them posts a result.
        val dialog = router
            .setCancelable(false)
            .build()

        // Set texts and styles
        val title: TextView = dialog.findViewById(R.id.title)
        UjetViewStyler.overrideTypeface(ujetStyle(), title)
        UjetViewStyler.stylePrimaryText(ujetStyle(), title)

        // A null or empty title sets the view to GONE, so it takes no layout space.
        if (TextUtils.isEmpty(this.title)) {
            title.visibility = View.GONE
        } else {
            title.text = this.title
            title.visibility = View.VISIBLE
        }

        val dividerLine: LinearLayout = dialog.findViewById(R.id.divider_line)
        dividerLine.setBackgroundColor(ujetStyle().dividerBackgroundColor)

        val description: TextView = dialog.findViewById(R.id.description)
        UjetViewStyler.overrideTypeface(ujetStyle(), description)
        UjetViewStyler.styleSecondaryText(ujetStyle(), description)

        if (TextUtils.isEmpty(message)) {
            description.visibility = View.GONE
        } else {
            description.text = message
            description.visibility = View.VISIBLE
        }

        // Set listeners
        val cancelButton: ImageButton = dialog.findViewById(R.id.cancel_button)
        cancelButton.setOnClickListener { dismissDialog() }

        val firstButton: FancyButton = dialog.findViewById(R.id.first_button)
        firstButton.text = this.firstButton
        firstButton.setOnClickListener { sendButtonResult(EXTRAS_FIRST_BUTTON_CLICKED) }
        UjetViewStyler.stylePrimaryButton(ujetStyle(), firstButton)

        val secondButton: FancyButton = dialog.findViewById(R.id.second_button)
        secondButton.text = this.secondButton
        secondButton.setOnClickListener { sendButtonResult(EXTRAS_SECOND_BUTTON_CLICKED) }
        UjetViewStyler.styleInvertedButton(ujetStyle(), secondButton)

        Logger2.i("ConfirmationDialogFragment onCreateDialog completed")

        return dialog
    }

    /**
     * With no button flag and RESULT_CANCELED, listeners can tell a close apart from a button
     * click. When the request key is null, nothing is posted, but the dialog still closes.
     */
    override fun dismissDialog() {
        val result = bundleOf(
            KEY_REQUEST_CODE to requestCode,
            KEY_RESULT_CODE to Activity.RESULT_CANCELED
        )

        requestKey?.let { parentFragmentManager.setFragmentResult(it, result) }
        dismiss()
    }

    /**
     * For example, tapping the second button posts extras_second_button_clicked=true,
     * request_code=the stored code and result_code=RESULT_OK (-1).
     */
    private fun sendButtonResult(buttonExtra: String) {
        val result = bundleOf(
            buttonExtra to true,
            KEY_REQUEST_CODE to requestCode,
            KEY_RESULT_CODE to Activity.RESULT_OK
        )

        requestKey?.let { parentFragmentManager.setFragmentResult(it, result) }
        dismiss()
    }

    /**
     * Factory for creating [ConfirmationDialogFragment] instances.
     */
    internal class ConfirmationDialogFactory {
        /**
         * The button labels are non-null here, but onCreate still dismisses the dialog if either
         * one is an empty string. The title and the message may be null.
         */
        fun create(
            requestKey: String,
            requestCode: Int,
            title: String?,
            message: String?,
            firstButtonText: String,
            secondButtonText: String
        ) : ConfirmationDialogFragment {
            val fragment = ConfirmationDialogFragment()
            fragment.arguments = bundleOf(
                ARGS_TITLE to title,
                ARGS_MESSAGE to message,
                ARGS_FIRST_BUTTON to firstButtonText,
                ARGS_SECOND_BUTTON to secondButtonText,
                ARGS_REQUEST_KEY to requestKey,
                ARGS_REQUEST_CODE to requestCode
            )
            return fragment
        }
    }

    companion object {
        /**
         * JvmField exposes FACTORY to Java callers as a plain static field.
         */
        @JvmField
        val FACTORY: ConfirmationDialogFactory = ConfirmationDialogFactory()

        private const val ARGS_TITLE = "title"
        private const val ARGS_MESSAGE = "message"
        private const val ARGS_FIRST_BUTTON = "first_button"
        private const val ARGS_SECOND_BUTTON = "second_button"
        private const val ARGS_REQUEST_KEY = "args_request_key"
        private const val ARGS_REQUEST_CODE = "args_request_code"

        /**
         * The result keys are public so listeners can read the bundle, while the ARGS keys stay
         * private to the arguments round trip.
         */
        const val EXTRAS_FIRST_BUTTON_CLICKED = "extras_first_button_clicked"
        const val EXTRAS_SECOND_BUTTON_CLICKED = "extras_second_button_clicked"

        const val KEY_RESULT_CODE = "result_code"
        const val KEY_REQUEST_CODE = "request_code"
    }
}
