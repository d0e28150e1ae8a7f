/*
 * Builds the after-hours chat notice, a message plus a restart button, both styled at construction
 * from the configured system-message chat theme on top of the base style. The host supplies the
 * restart callback through setRestartChatButtonClickListener. Button clicks pass through
 * onRestartClicked to that callback, which does nothing until one is set. Message text is filled
 * in afterward with either setMessage overload.
 */
package co.lorbemex.android

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.StyleUtil

@SuppressLint("ViewConstructor")
class AfterHoursView(context: Context, ujetStyle: UjetStyle) : LinearLayout(context) {

    /**
     * Set from the inflated layout during init, so the setters reach the real view after
     * construction.
     */
    private var messageView: TextView? = null
    private var restartClickListener: (() -> Unit)? = null

    init {
        inflate(context, R.layout.ujet_view_chat_after_hours, this)
        isFocusable = false

        val systemMessageTheme = ServiceProvider.provideConfiguration().ujetStylesOptions?.chatStyles?.systemMessages

        messageView = findViewById<TextView>(R.id.after_hours_message).apply {
            UjetViewStyler.styleSecondaryText(ujetStyle, this)
            UjetViewStyler.overrideTypeface(ujetStyle, this)
            StyleUtil.updateFontStyle(
                context,
                this,
                systemMessageTheme?.font
            )
            StyleUtil.updateBackgroundStyle(
                this,
                systemMessageTheme?.backgroundColor,
                systemMessageTheme?.cornerRadius,
                systemMessageTheme?.border
            )
            // Extra inset so the text clears the rounded corners and border; when the helper
            // returns null the spacing is 0. Example: 8px padding plus 4 spacing gives 12px on
            // each side.
            val spacing = StyleUtil.getTextPaddingWithInBorder(
                systemMessageTheme?.cornerRadius, systemMessageTheme?.border?.width
            ) ?: 0
            val start = paddingStart + spacing
            val top = paddingTop + spacing
            val end = paddingEnd + spacing
            val bottom = paddingBottom + spacing
            setPaddingRelative(start, top, end, bottom)
        }

        findViewById<FancyButton>(R.id.restart_button).apply {
            setCustomTypeFace(ujetStyle.typeFace)
            // This is a plain let, so the block runs even with no button style, and each helper
            // then receives null values.
            systemMessageTheme?.buttonStyle.let {
                StyleUtil.updateFontStyle(context, this, it?.font)
                StyleUtil.updateBackgroundStyle(
                    this,
                    it?.backgroundColor,
                    it?.cornerRadius,
                    it?.border
                )
            }
        }.setOnClickListener { onRestartClicked(it) }
    }

    fun onRestartClicked(view: View) {
        restartClickListener?.invoke()
    }

    /**
     * The link movement method lets clickable spans in the text react to taps.
     */
    fun setMessage(spannableText: SpannableStringBuilder) {
        messageView?.let {
            it.text = spannableText
            it.isClickable = true
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setRestartChatButtonClickListener(listener: () -> Unit) {
        restartClickListener = listener
    }

    /**
     * Only replaces the text; clickability and the movement method set by the other overload stay
     * in place.
     */
    fun setMessage(text: String) {
        messageView?.text = text
    }
}
