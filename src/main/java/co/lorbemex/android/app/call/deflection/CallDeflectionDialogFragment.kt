/*
 * Shows a non-cancelable dialog that offers a waiting caller other contact channels and publishes
 * the chosen one as a fragment result. onCreate reads the menu id and deflection from the
 * arguments and builds a ChannelMenuPresenter with this fragment as its view. onCreateDialog
 * styles four channel rows, leaves them hidden, and registers each in channelViews under its view
 * ID. onResume asks the presenter to populate the menu, and onSend reveals and labels the row
 * whose key matches the given menu id. A channel click closes the dialog and calls onAnswer, which
 * hands the result bundle to the parent fragment manager.
 */
package co.lorbemex.android.app.call.deflection

import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.ChannelMenuPresenter
import co.lorbemex.android.ChatSessionView
import co.lorbemex.android.ContactMethod
import co.lorbemex.android.Logger
import co.lorbemex.android.R
import co.lorbemex.android.data.model.CallDeflection
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil

private const val RETRY_BUTTON = 17

class CallDeflectionDialogFragment @Keep constructor() : BaseDialogFragment(),
    ChatSessionView {
    /**
     * Null until onCreate succeeds, and it stays null when the arguments are missing, so every use
     * is null-safe.
     */
    var presenter: ChannelMenuPresenter? = null
    /**
     * Maps a channel row's layout view ID to its views: filled in setupChannelView, read in
     * onSend, and emptied in onDestroyView.
     */
    val channelViews = SparseArray<ChannelViews>()

    /**
     * This view callback does not close the dialog; it tells the presenter to keep waiting, the
     * same call the stay-on-hold button makes.
     */
    override fun dismissDialog() {
        presenter?.keepWaiting()
    }

    override fun onCancel2() {
        dismiss()
    }

    override fun isAttached(): Boolean = isAdded

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an activity the method returns early, the presenter is never created, and the
        // dialog stays inert.
        val context = activity?.applicationContext ?: return

        val arguments = arguments
        val menuId: Int
        val deflection: Parcelable?
        if (arguments != null) {
            // A missing menu id reads as Int.MIN_VALUE instead of failing.
            menuId = arguments.getInt(ARGS_MENU_ID, Int.MIN_VALUE)
            deflection = arguments.getParcelable(ARGS_DEFLECTIONS)
        } else {
            // With no arguments the fragment logs a warning, dismisses itself and returns, leaving
            // presenter null.
            Logger.logWarning("CallDeflectionDialogFragment must have an argument")
            dismiss()
            return
        }

        presenter = ChannelMenuPresenter(context, menuId, deflection as CallDeflection?, this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setCancelable(false) stops back presses and outside taps from closing the dialog.
        val dialog = createRouter()
            .apply { contentId = R.layout.ujet_dialog_call_deflection }
            .setMessage(R.string.ujet_call_delay_deflection_title)
            .apply { buttonCount = RETRY_BUTTON }
            .setCancelable(false)
            .build()

        val description = dialog.findViewById<TextView>(R.id.description)
        UjetViewStyler.overrideTypeface(ujetStyle(), description)
        UjetViewStyler.styleSecondaryText(ujetStyle(), description)

        // Each row starts hidden and is stored under its view ID, which onSend later matches
        // against a menu id.
        setupChannelView(dialog, R.id.channel_email, R.drawable.ujet_ic_email)
        setupChannelView(dialog, R.id.channel_scheduled_call, R.drawable.ujet_ic_scheduled)
        setupChannelView(dialog, R.id.channel_phone, R.drawable.ujet_ic_call_now)
        setupChannelView(dialog, R.id.channel_voicemail, R.drawable.ujet_ic_voicemail)
        setupStayOnHold(dialog)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed views; setupChannelView refills the map when the
        // dialog is built again.
        channelViews.clear()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the menu is refreshed each time the fragment comes back to
        // the foreground.
        presenter?.populateChannelMenu()
    }

    /**
     * In the normal state the button has the background fill with a primary-colored stroke; when
     * pressed it is filled with the primary color. The radius is converted from dp and truncated,
     * so a 10.5 px result becomes 10. With no activity the corners are square.
     */
    fun createButtonBackground(): StateListDrawable {
        val fillColor = ujetStyle().primaryBackgroundColor
        val strokeColor = ujetStyle().colorPrimary
        val width = resources.getDimensionPixelSize(R.dimen.ujet_channel_button_stroke)
        val corner = activity?.run { DesignUtil.dpToPx(this, ujetStyle().buttonRadius).toInt().toFloat() } ?: 0F
        val normal = DesignUtil.createRoundedRectangleDrawable(fillColor, strokeColor, width, corner)
        val pressed = DesignUtil.createRoundedRectangleDrawable(strokeColor, strokeColor, width, corner)
        return DesignUtil.getStateListDrawable(normal, pressed)
    }

    override fun onAnswer(menuId: Int, type: ContactMethod, data: String?) {
        val requestKey = arguments?.getString(ARGS_REQUEST_KEY, null)
        // If the arguments are missing, the request code falls back to Int.MIN_VALUE.
        val requestCode = arguments?.getInt(ARGS_REQUEST_CODE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        val args = bundleOf(
            "deflection_menu" to menuId,
            "deflection_type" to type.name,
            "deflection_data" to data,
            "request_code" to requestCode,
            "result_code" to Activity.RESULT_OK
        )
        // Without a request key the answer is dropped silently.
        if (requestKey != null) {
            parentFragmentManager.setFragmentResult(requestKey, args)
        }
    }

    override fun onSend(menuId: Int, name: String?, description: String?, type: ContactMethod) {
        // The lookup is by view ID, so a menuId that matches no registered row finds null and
        // every step below does nothing.
        val entry = channelViews[menuId]
        entry?.layout?.setOnClickListener { onChannelClick(it, type) }
        entry?.layout?.visibility = View.VISIBLE

        // A null or empty name hides the label instead of showing a blank line.
        if (name.isNullOrEmpty()) {
            entry?.nameView?.visibility = View.GONE
        } else {
            entry?.nameView?.text = name
            entry?.nameView?.visibility = View.VISIBLE
        }

        if (description.isNullOrEmpty()) {
            entry?.descriptionView?.visibility = View.GONE
        } else {
            entry?.descriptionView?.text = description
            entry?.descriptionView?.visibility = View.VISIBLE
        }
    }

    fun setupChannelView(dialog: Dialog, viewId: Int, iconRes: Int) {
        val context = activity ?: return
        // If the fragment is detached the row is never registered, so onSend cannot reveal it.
        if (!isAdded) return

        val layout = dialog.findViewById<RelativeLayout>(viewId)
        // The row stays hidden until onSend reports the channel as available.
        layout.visibility = View.GONE
        layout.background = createButtonBackground()

        val fragmentContext = this.context ?: return
        val drawable = ContextCompat.getDrawable(fragmentContext, iconRes)
        val channelIcon = layout.findViewById<ImageView>(R.id.channel_icon)
        channelIcon.setImageDrawable(
            activity?.run {
                if (drawable != null && isAdded) {
                    // Two separate copies from the constant state keep the white tint on the
                    // pressed copy from spreading to the normal one.
                    val normal = drawable.constantState?.newDrawable()
                    val pressed = drawable.constantState?.newDrawable()?.apply {
                        colorFilter = PorterDuffColorFilter(
                            DesignUtil.getColor(this@run, R.color.ujet_white),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    // StateListDrawable uses the first state that matches, so pressed and focused
                    // must be added before the catch-all enabled state.
                    StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_pressed), pressed)
                        addState(intArrayOf(android.R.attr.state_focused), pressed)
                        addState(intArrayOf(android.R.attr.state_enabled), normal)
                    }
                } else {
                    null
                }
            }
        )

        val channel = ChannelViews()
        channel.layout = layout
        channel.nameView = layout.findViewById(R.id.channel_name)
        // The label is primary-colored normally and white when pressed, so it stays readable on
        // the filled pressed background.
        channel.nameView?.let {
            val states = DesignUtil.getColorStateList(
                ujetStyle().colorPrimary,
                DesignUtil.getColor(context.applicationContext, R.color.ujet_white)
            )
            it.setTextColor(states)
        }
        channel.descriptionView = layout.findViewById(R.id.channel_description)
        channel.descriptionView?.let {
            val states = DesignUtil.getColorStateList(
                ujetStyle().textTertiaryColor,
                DesignUtil.getColor(context.applicationContext, R.color.ujet_white)
            )
            it.setTextColor(states)
        }
        // This key must equal the menu id that onSend later receives, or the row cannot be found.
        channelViews.put(viewId, channel)
    }

    fun setupStayOnHold(dialog: Dialog) {
        val context = activity ?: return
        if (!isAdded) return

        val holdView = dialog.findViewById<FrameLayout>(R.id.stay_on_hold)
        holdView.background = createButtonBackground()
        // Staying on hold calls keepWaiting through onRetryClick and does not close the dialog.
        holdView.setOnClickListener { onRetryClick(it) }

        val textView = holdView.findViewById<TextView>(R.id.channel_name)
        val states = DesignUtil.getColorStateList(
            ujetStyle().colorPrimary,
            DesignUtil.getColor(context.applicationContext, R.color.ujet_white)
        )
        textView.setTextColor(states)
    }

    private fun onChannelClick(view: View, type: ContactMethod) {
        val presenter = presenter ?: return
        // For phone the data is the deflection's phone number, for voicemail it is the fixed
        // DATA_DEFLECTION marker, and other channels send no data.
        val data = when (type) {
            ContactMethod.PHONE -> presenter.callDeflection?.phoneNumber
            ContactMethod.VOICEMAIL -> DATA_DEFLECTION
            else -> null
        }
        // The dialog closes before the answer is sent, and both steps are skipped once the view
        // has detached.
        if (presenter.view.isAttached) {
            presenter.view.onCancel2()
            presenter.view.onAnswer(presenter.callId, type, data)
        }
    }

    private fun onRetryClick(view: View) {
        presenter?.keepWaiting()
    }

    /**
     * Holds one row's views so onSend can update them without looking them up again.
     */
    class ChannelViews {
        var layout: RelativeLayout? = null
        var nameView: TextView? = null
        var descriptionView: TextView? = null
    }

    companion object {
        /**
         * The offer for a long-waiting call: the chosen channel is published as a fragment result
         * under requestKey.
         */
        fun newInstance(menuId: Int, deflection: CallDeflection, requestKey: String, requestCode: Int) =
            CallDeflectionDialogFragment().apply {
                // These keys must match the ones read in onCreate and onAnswer.
                arguments = bundleOf(
                    ARGS_MENU_ID to menuId,
                    ARGS_DEFLECTIONS to deflection,
                    ARGS_REQUEST_KEY to requestKey,
                    ARGS_REQUEST_CODE to requestCode
                )
            }

        private const val ARGS_MENU_ID = "args_menu_id"
        private const val ARGS_DEFLECTIONS = "args_deflections"
        private const val ARGS_REQUEST_KEY = "args_request_key"
        private const val ARGS_REQUEST_CODE = "args_request_code"
        /**
         * Sent as the answer data when voicemail is chosen.
         */
        private const val DATA_DEFLECTION = "over_capacity_deflection"
    }
}
