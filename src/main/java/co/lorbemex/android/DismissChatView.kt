/*
 * Builds a chat-dismissed panel with a system-message text and two buttons, resume chat and new
 * chat. Each is styled first by the base UjetStyle and then by the configured systemMessages chat
 * styles. Clicks go to optional lambdas set after construction, and until a setter is called a
 * click does nothing. The configuration is read again from ServiceProvider for the text, the
 * divider and each button.
 */
package co.lorbemex.android

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.app.chat.view.CustomMaterialButtonToggleGroup
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil
import co.lorbemex.android.ui.util.StyleUtil
import com.google.android.material.button.MaterialButton
import android.graphics.drawable.GradientDrawable

/**
 * Shows resume chat and new chat options when the chat has been dismissed.
 */
internal class DismissChatView : LinearLayout {
    private var resumeChatClickListener: (() -> Unit)? = null
    private var newChatClickListener: (() -> Unit)? = null

    constructor(context: Context, style: UjetStyle) : super(context) {
        inflate(context, R.layout.ujet_view_chat_dismiss, this)
        isFocusable = false

        (findViewById<View>(R.id.message_text_view) as TextView).run {
            UjetViewStyler.styleSecondaryText(style, this)
            UjetViewStyler.overrideTypeface(style, this)
            val systemMessages = ServiceProvider.provideConfiguration().ujetStylesOptions?.chatStyles?.systemMessages
            StyleUtil.updateFontStyle(context, this, systemMessages?.font)
            StyleUtil.updateBackgroundStyle(this, systemMessages?.backgroundColor, systemMessages?.cornerRadius, systemMessages?.border)
            // The inset from StyleUtil is added on top of every existing padding side, and a null
            // result adds nothing.
            val textPadding = StyleUtil.getTextPaddingWithInBorder(systemMessages?.cornerRadius, systemMessages?.border?.width) ?: 0
            setPaddingRelative(
                paddingStart + textPadding,
                paddingTop + textPadding,
                paddingEnd + textPadding,
                paddingBottom + textPadding
            )
        }

        val buttonGroup: CustomMaterialButtonToggleGroup = findViewById(R.id.button_group_layout)
        ServiceProvider.provideConfiguration().ujetStylesOptions?.chatStyles?.systemMessages?.buttonStyle?.let {
            it.border?.width?.let { width ->
                val dividerDrawable = GradientDrawable().apply {
                    // The gap in dp is width / 3 + width / 20, so a border width of 60 gives 20 +
                    // 3 = 23 dp, which is converted to pixels and truncated for both sides.
                    val size = (
                            width / 3 +
                                    width / 20)
                    this.setSize(
                        DesignUtil.dpToPx(context, size).toInt(),
                        DesignUtil.dpToPx(context, size).toInt()
                    )
                }
                // No divider is set when the button style or its border width is missing, and
                // SHOW_DIVIDER_MIDDLE puts it only between buttons, not at the ends.
                buttonGroup.dividerDrawable = dividerDrawable
                buttonGroup.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }
        }


        // Resume chat listeners
        findViewById<MaterialButton>(R.id.resume_chat_button).run {
            UjetViewStyler.stylePrimaryButton(style, this)
            // The configured style runs after the base primary style, so where both set the same
            // property the configured value is the one left.
            styleButton(this)
            // The field is read at click time, so a listener set after construction still takes
            // effect.
            setOnClickListener {
                resumeChatClickListener?.invoke()
            }
        }

        // New chat call listeners
        findViewById<MaterialButton>(R.id.new_chat_button).run {
            UjetViewStyler.stylePrimaryButton(style, this)
            styleButton(this)
            setOnClickListener {
                newChatClickListener?.invoke()
            }
        }
    }

    /**
     * A missing buttonStyle passes null font, colour, radius and border to StyleUtil.
     */
    private fun styleButton(button: MaterialButton) {
        val buttonStyle = ServiceProvider.provideConfiguration().ujetStylesOptions?.chatStyles?.systemMessages?.buttonStyle
        val context = this.context
        StyleUtil.updateFontStyle(context, button, buttonStyle?.font)
        StyleUtil.updateBackgroundStyle(button, buttonStyle?.backgroundColor, buttonStyle?.cornerRadius, buttonStyle?.border)
    }

    fun setResumeChatButtonClickListener(listener: () -> Unit) {
        this.resumeChatClickListener = listener
    }

    fun setNewChatButtonClickListener(listener: () -> Unit) {
        this.newChatClickListener = listener
    }
}
