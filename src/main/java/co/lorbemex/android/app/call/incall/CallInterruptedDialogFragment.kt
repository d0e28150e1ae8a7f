/*
 * Shows a dialog that says a call was interrupted, with a formatted message, a reconnect button
 * and a dismiss button, and the user cannot cancel it. The host passes in the message and menu id
 * through the setters before it shows the dialog. onCreate prepares the inflater that
 * onCreateDialog then uses to build the content view. Reconnecting starts the call service with
 * the stored menu id, and both buttons, like any dismissal, end by finishing the host activity.
 */
package co.lorbemex.android.app.call.incall

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.R
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.ui.button.FancyButton
import androidx.core.text.HtmlCompat

class CallInterruptedDialogFragment @Keep constructor() : BaseDialogFragment() {

    /**
     * Stays null until setMenuId is called, and while it is null the reconnect button does
     * nothing.
     */
    private var menuId: Int? = null
    private var message: String? = null
    private var contentView: ViewGroup? = null
    private var layoutInflater: LayoutInflater? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun setMenuId(menuId: Int) {
        this.menuId = menuId
    }

    /**
     * Must run before onCreateDialog, because the content view is inflated through the inflater
     * stored here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater = LayoutInflater.from(activity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated but not used
        val baseRatingView = layoutInflater?.inflate(R.layout.ujet_dialog_base_rating, null) as ViewGroup?
        contentView = createContentView(R.layout.ujet_call_interrupted_dialog)

        val builder = createRouter()
        builder.contentView = contentView
        builder.buttonCount = 17
        // The dialog is not cancelable, so back or a tap outside does not close it and the user
        // has to press one of the two buttons.
        return builder.setCancelable(false).build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }

    /**
     * Dismissing the dialog closes the whole host activity, not only the dialog.
     */
    override fun dismissDialog() {
        activity?.finish()
    }

    /**
     * Returns quietly when the fragment has no activity or no menu id was set; otherwise it starts
     * a call for that menu id and then closes the screen.
     */
    private fun onReconnectClick(view: View) {
        val activity = activity ?: return
        val menuId = menuId ?: return
        UjetCallService.start(activity, menuId, null, false)
        activity.finish()
    }

    private fun onDismissClick(view: View) {
        activity?.finish()
    }

    private fun createContentView(@LayoutRes layoutResId: Int): ViewGroup {
        val viewGroup: ViewGroup =
            layoutInflater?.inflate(layoutResId, null) as ViewGroup

        viewGroup.apply {
            val tvMessage = findViewById<TextView>(R.id.message)
            // If setMessage was never called, String.format writes the text "null" into the
            // template; the flag 0 passed to fromHtml is the legacy HTML mode.
            @StringRes val stringRes: Int = R.string.ujet_call_reconnect_content
            // The caller's message is substituted into the localized reconnect template before
            // it is shown as HTML.
            tvMessage.text =
                HtmlCompat.fromHtml("${String.format(getString(stringRes), message)}", 0)
            tvMessage.typeface = ujetStyle().typeFace
            tvMessage.setTextColor(ujetStyle().textSecondaryColor)
            findViewById<FancyButton>(R.id.first_button)
                .setOnClickListener { view -> onReconnectClick(view) }
            findViewById<FancyButton>(R.id.second_button)
                .setOnClickListener { view -> onDismissClick(view) }
        }
        return viewGroup
    }
}
