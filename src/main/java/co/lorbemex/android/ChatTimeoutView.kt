/*
 * Builds the chat timeout notice by inflating a layout with a message text and a restart button
 * into this LinearLayout, then styling both. The base theme styling from the passed UjetStyle is
 * applied first. The optional system-message styles from the configuration then override font and
 * background. Every style lookup is null-tolerant, so a missing configuration section leaves the
 * base styling in place.
 */
package co.lorbemex.android

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.modulemanager.common.ui.domain.SystemMessageStyle
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.StyleUtil

/**
 * No (Context, AttributeSet) constructor exists, so this view cannot be inflated from XML; the
 * annotation silences the lint check about that.
 */
@SuppressLint("ViewConstructor")
internal class ChatTimeoutView
constructor(context: Context, ujetStyle: UjetStyle) : LinearLayout(context) {
    init {
        inflate(context, R.layout.ujet_view_chat_timeout, this)

        isFocusable = false
        val configuration = ServiceProvider.provideConfiguration()
        val sdkConfig = configuration.ujetStylesOptions
        val styles = sdkConfig?.chatStyles
        val systemMessagesStyle: SystemMessageStyle? = styles?.systemMessages
        var messageBorderPadding = 0

        // Message text view
        val messageTextView = findViewById<TextView>(R.id.message_text_view)
        UjetViewStyler.styleSecondaryText(ujetStyle, messageTextView)
        UjetViewStyler.overrideTypeface(ujetStyle, messageTextView)
        StyleUtil.updateFontStyle(context, messageTextView, systemMessagesStyle?.font)
        StyleUtil.updateBackgroundStyle(
            messageTextView,
            systemMessagesStyle?.backgroundColor,
            systemMessagesStyle?.cornerRadius,
            systemMessagesStyle?.border
        )
        // Extra inset so the text clears the rounded corners and the border; falls back to 0 when
        // the helper returns null.
        messageBorderPadding = StyleUtil.getTextPaddingWithInBorder(
            systemMessagesStyle?.cornerRadius,
            systemMessagesStyle?.border?.width
        ) ?: 0
        // Adds the inset on every side on top of the layout's own padding; for example, 8 of
        // padding plus an inset of 4 gives 12 per side.
        messageTextView.setPaddingRelative(
            messageTextView.paddingStart + messageBorderPadding,
            messageTextView.paddingTop + messageBorderPadding,
            messageTextView.paddingEnd + messageBorderPadding,
            messageTextView.paddingBottom + messageBorderPadding
        )

        // Restart button
        val restartButton = findViewById<FancyButton>(R.id.restart_button)
        restartButton.setCustomTypeFace(ujetStyle.typeFace)
        UjetViewStyler.styleInvertedButton(ujetStyle, restartButton)
        // The button takes its font and background from the nested button style, not from the
        // message style itself.
        val button = systemMessagesStyle?.buttonStyle
        StyleUtil.updateFontStyle(context, restartButton, button?.font)
        StyleUtil.updateBackgroundStyle(
            restartButton,
            button?.backgroundColor,
            button?.cornerRadius,
            button?.border
        )
    }
}
