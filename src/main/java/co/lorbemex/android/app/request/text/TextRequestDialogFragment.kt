/*
 * Shows a non-cancelable dialog that asks for free text and passes it on through a
 * SmartActionController2 presenter that the fragment builds in onCreate and that calls back into
 * the fragment through the CallView2 methods. Each edit stores the trimmed text on the presenter,
 * enables the send button only for 1 to 255 characters and shows a count once the text nears that
 * limit. Send either broadcasts the text locally and cancels the smart action, or posts it through
 * the presenter's API client, depending on the stored ongoing communication and the chat flag. The
 * presenter must exist before onCreateDialog reads its tracker, and the view fields are only set
 * between onCreateDialog and onDestroyView.
 */
package co.lorbemex.android.app.request.text

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.CallView2
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SendTextCallback
import co.lorbemex.android.SmartActionController2
import co.lorbemex.android.SmartActionRequest
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * Smart action dialog that will prompt the user to enter a text
 */
class TextRequestDialogFragment @Keep constructor() : BaseDialogFragment(), CallView2 {
    private var textInput: EditText? = null
    private var maxLengthWarning: TextView? = null
    private var sendButton: FancyButton? = null
    /**
     * Read from the arguments in onCreate; it is handed to the presenter and added to the text
     * broadcast.
     */
    private var chatChannelSelected: Boolean = false

    /**
     * Assigned in onCreate; onCreateDialog and every callback read it, so none of them may run
     * before onCreate.
     */
    private lateinit var presenter: SmartActionController2

    /**
     * Despite the name, sends a local broadcast that carries the given string as "text" together
     * with the chat flag; it does nothing if the fragment has no activity.
     */
    override fun showTitle(title: String?) {
        val activity = activity ?: return
        val intent = Intent("co.lorbemex.broadcast.smart_action.text")
        intent.putExtra("text", title)
        intent.putExtra("chatChannelSelected", chatChannelSelected)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }

    override fun dismissDialog() {
        presenter.cancelSmartAction(true)
    }

    /**
     * Closes the dialog instead of showing progress.
     */
    override fun showProgress() = dismiss()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key leave the flag false.
        arguments?.let {
            chatChannelSelected = it.getBoolean(TEXT_REQUEST_DIALOG_FRAGMENT_KEY, false)
        }

        // Inside this block `this` is the Context, so the fragment itself has to be passed as
        // this@TextRequestDialogFragment.
        with(requireContext()) {
            presenter = SmartActionController2(
                LocalRepository.getInstance(this, ServiceProvider.provideConfiguration()),
                ServiceProvider.provideApiClient(this), this@TextRequestDialogFragment,
                chatChannelSelected
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title: String? = presenter.tracker.title
        return with(createRouter()) {
            contentId = R.layout.ujet_dialog_request_text
            // A null or empty tracker title falls back to the default ujet_text_title string.
            message = if (title.isNullOrEmpty()) {
                requireContext().getString(R.string.ujet_text_title)
            } else title
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER

            // With the dialog non-cancelable, it is meant to close through the cancel and send
            // buttons.
            setCancelable(false)
        }.build().apply {
            findViewById<FancyButton>(R.id.cancel_button).let {
                UjetViewStyler.styleInvertedButton(ujetStyle(), it)
                it.setOnClickListener { onCancelClicked(it) }
            }

            findViewById<TextView>(R.id.description).let {
                val description = presenter.tracker.description
                if (TextUtils.isEmpty(description)) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    UjetViewStyler.overrideTypeface(ujetStyle(), it)
                    UjetViewStyler.styleSecondaryText(ujetStyle(), it)
                    it.text = description
                }
            }

            textInput = findViewById(R.id.text_request)
            UjetViewStyler.styleSecondaryEditText(ujetStyle(), textInput!!)

            maxLengthWarning = findViewById(R.id.max_length_warning)
            val warning = maxLengthWarning!!
            warning.setTextColor(ujetStyle().colorText)
            // Hidden at first; the text watcher shows it through showCount and hides it through
            // close.
            warning.visibility = View.GONE

            textInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                // Edits are ignored while the fragment is not added. The trim drops leading and
                // trailing characters whose code is at most a space, so "  hi \n" becomes "hi".
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val text = s.toString()
                    if (presenter.view.isAttached()) {
                        presenter.text = text.trim { it <= ' ' }
                        // setLoading enables the send button here, so whitespace-only input
                        // (trimmed length 0) or 256 or more characters leave Send disabled.
                        presenter.view.setLoading(
                            presenter.text.length > 0 && presenter.text.length <= MAX_TEXT_LENGTH
                        )
                        // Warn once the text is longer than 7/8 of the limit
                        if (presenter.text.length > MAX_TEXT_LENGTH * 0.875f) {
                            // 255 × 0.875 = 223.125, so a trimmed length of 224 or more shows the
                            // count, including lengths over 255 where Send is already disabled.
                            presenter.view.showCount(presenter.text.length)
                        } else {
                            presenter.view.close()
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }
            })

            sendButton = findViewById(R.id.send)
            sendButton!!.let {
                UjetViewStyler.stylePrimaryButton(ujetStyle(), it)
                // Disabled until the text watcher sees a valid length, which also happens when
                // showUrl fills the input.
                it.setEnabled(false)
                it.setOnClickListener { onSendClicked(it) }
            }

        }
    }

    /**
     * The view fields are cleared here, and close, showUrl, showCount and setLoading dereference
     * them with !!, so they must not be called after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        textInput = null
        maxLengthWarning = null
        sendButton = null
    }

    override fun onResume() {
        super.onResume()
        // showUrl puts a given value into the input, which runs the text watcher and so refreshes
        // the send button and the warning.
        presenter.loadCachedValue()
    }

    override fun close() {
        maxLengthWarning!!.visibility = View.GONE
    }

    override fun showUrl(cachedValue: String) {
        textInput!!.setText(cachedValue)
    }

    override fun isAttached(): Boolean = isAdded

    private fun onCancelClicked(view: View) {
        presenter.cancelSmartAction(true)
    }

    /**
     * When a communication is ongoing and the chat channel is selected, no branch matches and the
     * click does nothing.
     */
    private fun onSendClicked(view: View) {
        val ongoingCommunication = presenter.repository.ongoingCommunication
        if (ongoingCommunication == null) {
            // No ongoing communication, hand the text over by broadcast
            if (presenter.view.isAttached()) {
                presenter.view.showTitle(presenter.text)
            }
            // The text has already been handed over by broadcast, so the smart action is cancelled
            // with false here, whereas the cancel button passes true.
            presenter.cancelSmartAction(false)
        } else if (!presenter.chatChannelSelected) {
            // The stored smart action id is sent only when positive; 0 or a negative id is sent as
            // null.
            presenter.apiClient.sendText(
                ongoingCommunication.type, ongoingCommunication.id,
                SmartActionRequest(
                    presenter.text,
                    if (presenter.repository.ongoingSmartActionId > 0) presenter.repository.ongoingSmartActionId else null
                ),
                SendTextCallback(presenter)
            )
        }
    }

    override fun showCount(count: Int) {
        // Fills the ujet_text_limit string with the current length and the 255 limit, both as
        // strings.
        val text = String.format(
            getString(R.string.ujet_text_limit), count.toString(),
            MAX_TEXT_LENGTH.toString()
        )
        maxLengthWarning!!.text = text
        maxLengthWarning!!.visibility = View.VISIBLE
    }

    /**
     * Despite the name, true enables the send button and false disables it.
     */
    override fun setLoading(isLoading: Boolean) {
        sendButton!!.isEnabled = isLoading
    }

    companion object {
        private const val TEXT_REQUEST_DIALOG_FRAGMENT_KEY = "TextRequestDialogFragmentKey"
        private const val MAX_TEXT_LENGTH = 255
    }

}
