/*
 * A LinearLayout-based widget for a chat screen's input bar. It inflates its layout during
 * construction, and init later stores the style and listener and styles the top border and
 * background, the photo, escalate and cobrowse buttons, and the message field, in that order. User
 * actions leave through ChatInputBarListener callbacks. Text edits are reported on every change,
 * and a preview callback is scheduled with a delay on a main-looper Handler. Hosting code calls
 * setChatInputVisible, updateQuickReplyButtons and the cobrowse and escalate setters to mirror
 * chat state, and onStop to drop a pending preview.
 */
package co.lorbemex.android.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import co.lorbemex.android.commons.domain.chat.message.QuickReplyButton
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyButtonsChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions
import co.lorbemex.android.modulemanager.common.ui.domain.ChatInputBarStyle
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.ui.R
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil
import co.lorbemex.android.ui.util.StyleUtil

import com.google.android.material.button.MaterialButton

/**
 * A layout containing all the UI elements of the chat input bar
 */
internal class ChatInputBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Callbacks through which the bar reports user actions and reads cobrowse state and preview
     * availability. The single listener is set by init and every call goes through a null-safe
     * reference, so no callback fires before init.
     */
    interface ChatInputBarListener {
        val cobrowseSessionState: Cobrowse.State?

        fun isChatPreviewAvailable(): Boolean?
        fun onSetChatInput(input: String)
        /**
         * Called from the handler with the field's text as it is when the delayed message runs,
         * not the text that scheduled it.
         */
        fun onSendChatMessagePreview(ongoingInputMessage: String)
        fun onChatMessageSend(message: String)
        fun onPhotoIconClicked()
        fun onQuickReplyClicked(
            lastMessage: VirtualAgentQuickReplyButtonsChatMessage,
            quickReply: QuickReplyButton
        )

        fun showEscalateConfirmation()
        fun showCobrowseConfirmation()
        fun showStopCobrowseConfirmation()
    }

    /**
     * Set by init; every apply*Styles method and setCobrowseSessionActive return without doing
     * anything while this is null.
     */
    private var ujetStyle: UjetStyle? = null

    /**
     * Declared height of rootView captured in init; setChatInputVisible(true) restores it after
     * hiding has set the height to 0.
     */
    private var footerViewHeight = 0

    private var listener: ChatInputBarListener? = null

    /**
     * Container of the quick-reply buttons, looked up in init; while null, updateQuickReplyButtons
     * changes nothing.
     */
    private var quickReplyButtons: View? = null

    private var inputBarStyles: ChatInputBarStyle? = null

    /**
     * Text the TextWatcher saw before the latest edit; compared with the new text so a preview is
     * scheduled only when the content actually changed.
     */
    private var ongoingInput: String = ""
    /**
     * Handles only MSG_UPDATE_MESSAGE_PREVIEW and returns false for any other what value so it
     * falls to default handling; running on the main looper keeps the callback on the UI thread.
     */
    private val messageUpdateHandler: Handler =
        Handler(Looper.getMainLooper()) { message: Message ->
            when (message.what) {
                MSG_UPDATE_MESSAGE_PREVIEW -> {
                    listener?.onSendChatMessagePreview(getOngoingInputMessage())
                    true
                }
                else -> false
            }
        }

    /**
     * Must precede the findViewById initializers below, since Kotlin runs init blocks and property
     * initializers in declaration order. Inflating with a parent attaches the layout and returns
     * that parent, so these layout params apply to this view itself.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.chat_input_bar_layout, this)
            .layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private val rootView: LinearLayout = findViewById(R.id.root_view)
    private val mainInputContainer: LinearLayout = findViewById(R.id.main_input_container)

    private val sendPhotoButton: ImageView = findViewById(R.id.photo_button)
    private val escalateButton: ImageView = findViewById(R.id.escalate_button)
    private val cobrowseButton: ImageView = findViewById(R.id.cobrowse_button)
    private val messageEditText: EditText = findViewById(R.id.message_edit_text)

    /**
     * A top border color name that resolves to resource id 0 collapses the border to height 0;
     * otherwise the border is colored and its height is the configured width converted from dp,
     * with a missing width giving 0. The background falls back to chatFooterBackgroundColor when
     * its color name does not resolve.
     */
    private fun applyMainInputContainerStyles(inputStyles: ChatInputBarStyle?) {
        val chatStyles = ujetStyle ?: return
        val topBorder = mainInputContainer.findViewById<View>(R.id.top_border)
        val topBorderColor = StyleUtil.getColorResIdByName(context, inputStyles?.topBorder?.color)
        if (topBorderColor == 0) {
            topBorder.layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
            )
        } else {
            topBorder.setBackgroundColor(DesignUtil.getColor(context, topBorderColor))
            val topBorderWidth = DesignUtil.dpToPx(
                context,
                inputStyles?.topBorder?.width ?: 0
            ).toInt()
            topBorder.layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                topBorderWidth
            )
        }
        val backgroundColor = StyleUtil.getColorResIdByName(context, inputStyles?.backgroundColor)
            .takeIf { it != 0 }
            ?.let { ContextCompat.getColor(context, it) }
            ?: chatStyles.chatFooterBackgroundColor
        mainInputContainer.setBackgroundColor(backgroundColor)
    }

    /**
     * Hidden when attachments are disabled or the style explicitly marks the camera icon
     * invisible; a missing cameraIcon style leaves it visible. A custom icon replaces the default
     * only when its name resolves to a nonzero drawable id.
     */
    private fun applySendPhotoButtonStyles(
        mediaAttachmentDisabled: Boolean,
        inputStyles: ChatInputBarStyle?
    ) {
        val chatStyles = ujetStyle ?: return
        val cameraIcon = sendPhotoButton
        UjetViewStyler.styleChatButton(chatStyles, cameraIcon)
        val visibility = inputStyles?.cameraIcon
        cameraIcon.visibility = if (mediaAttachmentDisabled || (visibility != null && !visibility.visible))
            View.GONE else View.VISIBLE
        val iconId =
            StyleUtil.getDrawableResIdByName(cameraIcon.context, visibility?.icon)
        if (iconId != 0) {
            cameraIcon.setImageResource(iconId)
        }
        cameraIcon.setOnClickListener { listener?.onPhotoIconClicked() }
    }

    private fun applyEscalateButtonStyles() {
        val chatStyles = ujetStyle ?: return
        val escalateButton = escalateButton
        UjetViewStyler.styleChatButton(chatStyles, escalateButton)
        escalateButton.setOnClickListener { listener?.showEscalateConfirmation() }
    }

    /**
     * Visibility follows the same rule as the camera icon. On click the listener's current session
     * state decides the action: ACTIVE asks to stop, INACTIVE asks to start, and any other state,
     * including null, is ignored.
     */
    private fun applyCobrowseButtonStyles(inputStyles: ChatInputBarStyle?) {
        val chatStyles = ujetStyle ?: return
        val cobrowseButton = cobrowseButton
        UjetViewStyler.styleChatButton(chatStyles, cobrowseButton)
        val visibility = inputStyles?.cobrowseIcon
        this.cobrowseButton.visibility =
            if (visibility != null && !visibility.visible) View.GONE else View.VISIBLE
        val iconId =
            StyleUtil.getDrawableResIdByName(cobrowseButton.context, inputStyles?.cobrowseIcon?.icon)
        if (iconId != 0) {
            cobrowseButton.setImageResource(iconId)
        }
        cobrowseButton.setOnClickListener {
            listener?.run {
                when (cobrowseSessionState) {
                    Cobrowse.State.ACTIVE -> showStopCobrowseConfirmation()
                    Cobrowse.State.INACTIVE -> showCobrowseConfirmation()
                    else -> {
                    }
                }
            }
        }
    }

    private fun applyMessageBoxStyles(inputStyles: ChatInputBarStyle?) {
        val chatStyles = ujetStyle ?: return

        // Apply ChatInputField cursor overrides
        with(messageEditText) {
            UjetViewStyler.overrideTypeface(chatStyles, this)
            UjetViewStyler.styleTertiaryEditText(chatStyles, this)
            val cursorColor = StyleUtil.getColorResIdByName(context, inputStyles?.inputField?.cursorColor)
            if (cursorColor != 0) {
                // From API 29 textCursorDrawable can be assigned directly, so a solid bar 2dp wide
                // and as tall as the text size is built; older versions go through
                // StyleUtil.setCursorColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val cursorWidth = DesignUtil.dpToPx(context, 2).toInt()
                    val color = ContextCompat.getColor(context, cursorColor)
                    textCursorDrawable = GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        intArrayOf(color, color)
                    ).apply {
                        setSize(
                            cursorWidth,
                            textSize.toInt()
                        )
                    }
                } else {
                    StyleUtil.setCursorColor(this, cursorColor)
                }
            }
        }
        // The placeholder replaces the hint only when one is configured.
        inputStyles?.inputField?.placeholderText?.let { setHint(it) }

        // Apply ChatInputField font overrides
        StyleUtil.updateFontStyle(context, messageEditText, inputStyles?.inputField?.font)

        // Setup TextWatcher for interactions
        messageEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                ongoingInput = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val inputMessage = s.toString()
                listener?.onSetChatInput(inputMessage)

                if (inputMessage.isBlank()) {
                    return
                }

                listener?.let {
                    if (it.isChatPreviewAvailable() == true &&
                        ongoingInput != inputMessage &&
                        !messageUpdateHandler.hasMessages(MSG_UPDATE_MESSAGE_PREVIEW)
                    ) {
                        ongoingInput = inputMessage
                        messageUpdateHandler.sendMessageDelayed(
                            messageUpdateHandler.obtainMessage(MSG_UPDATE_MESSAGE_PREVIEW),
                            MESSAGE_PREVIEW_DELAY
                        )
                    }
                }
            }
        })

        // Apply remaining chat configs
        with(messageEditText) {
            // Send is the keyboard action, text is single-line class, and the field grows to at
            // most four lines.
            imeOptions = EditorInfo.IME_ACTION_SEND
            setRawInputType(InputType.TYPE_CLASS_TEXT)
            maxLines = INPUT_FIELD_MAX_LINES
            setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND)
            // With a key event present, ENTER on non-empty text sends and clears the field, and
            // the event is consumed either way. A null event, as from the IME action button,
            // returns false and leaves handling to the system.
            setOnEditorActionListener { v: TextView, _: Int, ke: KeyEvent? ->
                ke?.run {
                    if (text.isNotEmpty() && keyCode == KeyEvent.KEYCODE_ENTER) {
                        listener?.onChatMessageSend(v.text.toString())
                        setText("")
                    }
                    return@setOnEditorActionListener true
                }
                false
            }
            // The watcher is already attached, so this clear reports an empty input to
            // onSetChatInput during init.
            setText("")
        }

        // Apply background overrides
        val inputBackgroundColor =
            StyleUtil.getColorResIdByName(context, inputStyles?.backgroundColor)
                .takeIf { it != 0 }
                ?.let { ContextCompat.getColor(context, it) }
                ?: chatStyles.chatFooterBackgroundColor

        // Padding is the default padding plus the border width, and the vertical padding adds a
        // quarter of the corner radius. For example, a 2px border, 12px default and 16px radius
        // give 14px horizontal and 18px vertical padding.
        val defaultPadding =
            DesignUtil.getDimensionPixelSize(context, R.dimen.ujet_chat_input_bar_layout_padding)
        val inputBackgroundBorderWidth =
            DesignUtil.dpToPx(context, inputStyles?.inputField?.border?.width ?: 0)
        val inputBackgroundBorderColor = inputStyles?.inputField?.border?.color
        val inputBackgroundRadius = DesignUtil.dpToPx(
            context,
            inputStyles?.inputField?.cornerRadius?.toInt() ?: 0
        )
        messageEditText.background =
            StyleUtil.createBorderedBackground(
                context,
                inputBackgroundColor,
                inputBackgroundBorderWidth,
                inputBackgroundBorderColor,
                inputBackgroundRadius
            )

        (inputBackgroundBorderWidth + defaultPadding).toInt().let {
            val adjustedVerticalPadding = it + (inputBackgroundRadius / 4).toInt()
            messageEditText.setPadding(it, adjustedVerticalPadding, it, adjustedVerticalPadding)
        }
    }

    /**
     * Run initialization tasks for the view
     */
    fun init(
        ujetStyle: UjetStyle,
        listener: ChatInputBarListener,
        hideMediaAttachment: Boolean,
        ujetStylesOptions: UjetStylesOptions?
    ) {
        this.ujetStyle = ujetStyle
        this.listener = listener
        inputBarStyles = ujetStylesOptions?.chatStyles?.userInputBar

        // Reads the layout's declared height before any hiding, so later restores use that value.
        rootView.layoutParams!!.run {
            footerViewHeight = height
        }
        quickReplyButtons = rootView.findViewById(R.id.footer_quick_reply_buttons)

        // The styles are applied only after ujetStyle and listener are set, because each apply
        // method returns early without the style and the click handlers call the listener.
        applyMainInputContainerStyles(inputBarStyles)
        applySendPhotoButtonStyles(hideMediaAttachment, inputBarStyles)
        applyEscalateButtonStyles()
        applyCobrowseButtonStyles(inputBarStyles)
        applyMessageBoxStyles(inputBarStyles)
    }

    /**
     * Arrange the bar layout parameters based on size when displayed
     *
     * @param isVisible If true set to full chat bar height instead of 0.
     */
    fun setChatInputVisible(activity: Activity, isVisible: Boolean) {
        // Hiding collapses the root's height to 0 instead of setting it GONE, hides the field and
        // dismisses the keyboard; showing restores the height captured in init.
        val rootViewParams = rootView.layoutParams ?: return

        if (isVisible) {
            rootViewParams.height = footerViewHeight
            rootView.layoutParams = rootViewParams
            messageEditText.visibility = VISIBLE
        } else {
            rootViewParams.height = 0
            rootView.layoutParams = rootViewParams
            messageEditText.visibility = GONE
            hideKeyboard(activity)
        }
    }

    /**
     * The container is hidden unless the last message is a quick-reply message with its visibility
     * flag set. All five slots are hidden first, then the first five buttons fill slots in order
     * and extras are dropped. For example, three buttons show slots 1–3 and leave slots 4–5 gone.
     */
    fun updateQuickReplyButtons(lastMessage: ChatMessage?) {
        if (lastMessage !is VirtualAgentQuickReplyButtonsChatMessage || !lastMessage.quickReplyButtonsVisible ||
            quickReplyButtons == null
        ) {
            quickReplyButtons?.visibility = View.GONE
            return
        }
        quickReplyButtons?.run {
            visibility = View.VISIBLE
            virtualAgentQuickReplyButtonViewIds.forEach { buttonViewId ->
                findViewById<View>(buttonViewId).visibility = View.GONE
            }

            // Without a style the container stays visible with every slot hidden.
            val styles = ujetStyle ?: return
            lastMessage.quickReplyButtons
                .take(5)
                .map { it as QuickReplyButton }
                .forEachIndexed { index, quickReplyButton ->
                    (findViewById<View>(virtualAgentQuickReplyButtonViewIds[index]) as MaterialButton).run {
                        visibility = View.VISIBLE
                        UjetViewStyler.stylePrimaryButton(styles, this)
                        text = quickReplyButton.title
                        setOnClickListener {
                            listener?.onQuickReplyClicked(lastMessage, quickReplyButton)
                        }
                    }
                }
        }
    }

    fun setImeActionLabel(label: String) {
        messageEditText.setImeActionLabel(label, EditorInfo.IME_ACTION_SEND)
    }

    fun setHint(hint: String?) {
        messageEditText.hint = hint
    }

    /**
     * Shown only when enabled and the cobrowse icon style does not mark it invisible.
     */
    fun setCobrowseEnabled(enabled: Boolean) {
        val visibility = inputBarStyles?.cobrowseIcon
        cobrowseButton.visibility =
            if (enabled && (visibility == null || visibility.visible)) View.VISIBLE else View.GONE
    }

    /**
     * Re-enables the button disabled by setCobrowseSessionPending. The active state swaps in the
     * active icon with its tint cleared; the inactive state restores the default icon and
     * reapplies chat-button styling.
     */
    fun setCobrowseSessionActive(active: Boolean) {
        val chatStyles = ujetStyle ?: return
        with(cobrowseButton) {
            isEnabled = true
            if (active) {
                setImageResource(R.drawable.ujet_ic_cobrowse_active_chat)
                imageTintList = null
            } else {
                setImageResource(R.drawable.ujet_ic_cobrowse_chat)
                UjetViewStyler.styleChatButton(chatStyles, this)
            }
        }
    }

    /**
     * Blocks clicks while a session is pending, until setCobrowseSessionActive enables the button
     * again.
     */
    fun setCobrowseSessionPending() {
        cobrowseButton.isEnabled = false
    }

    private fun getOngoingInputMessage(): String {
        return messageEditText.text.toString()
    }

    /**
     * Restores saved text only when it is non-empty and differs from the field, which avoids a
     * redundant setText that would re-run the watcher.
     */
    fun displaySavedChatInput(message: String) {
        if (message.length > 0 && message != getOngoingInputMessage()) {
            messageEditText.setText(message)
        }
    }

    fun setEscalateEnabled(enabled: Boolean) {
        escalateButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setSendPhotoEnabled(enabled: Boolean) {
        sendPhotoButton.isEnabled = enabled
    }

    /**
     * Removes a queued preview so the listener is not called after stop.
     */
    fun onStop() {
        messageUpdateHandler.removeMessages(MSG_UPDATE_MESSAGE_PREVIEW)
    }

    /**
     * Returns silently when the input method service is unavailable or the field has no window
     * token, as when it is not attached.
     */
    private fun hideKeyboard(activity: Activity) {
        val imm =
            activity.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
        imm.hideSoftInputFromWindow(
            messageEditText.windowToken ?: return,
            0
        )
    }

    /**
     * The preview delay is in milliseconds. The five quick-reply view ids set the cap used by
     * take(5) in updateQuickReplyButtons.
     */
    companion object {
        private const val MSG_UPDATE_MESSAGE_PREVIEW = 1
        private const val MESSAGE_PREVIEW_DELAY = 2000L
        private const val INPUT_FIELD_MAX_LINES = 4

        private val virtualAgentQuickReplyButtonViewIds =
            listOf(
                R.id.quick_reply_button_1,
                R.id.quick_reply_button_2,
                R.id.quick_reply_button_3,
                R.id.quick_reply_button_4,
                R.id.quick_reply_button_5
            )
    }
}
