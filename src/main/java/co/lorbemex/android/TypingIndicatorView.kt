/*
 * Builds the chat typing indicator from a layout and colors it from the style. The background and
 * triangle use the footer background color; the three dots are tinted with the typing indicator
 * color.
 */
package co.lorbemex.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.lorbemex.android.common.ui.TriangleView
import co.lorbemex.android.ui.style.UjetStyle

/**
 * The only constructor needs a style, which inflating from XML cannot supply, so the lint warning
 * is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class TypingIndicatorView(
    context: Context,
    ujetStyle: UjetStyle
) : LinearLayout(context) {

    init {
        View.inflate(context, R.layout.ujet_view_chat_typing_indicator, this)
        // The indicator is made non-focusable so it does not take focus.
        isFocusable = false

        findViewById<LinearLayout>(R.id.typing_indicator_background)
            .setBackgroundColor(ujetStyle.chatFooterBackgroundColor)

        findViewById<TriangleView>(R.id.triangle_view)
            .setColor(ujetStyle.chatFooterBackgroundColor)

        // SRC_IN keeps each image's shape but replaces its color with the indicator color.
        findViewById<ImageView>(R.id.circle_image_view_1)
            .setColorFilter(ujetStyle.chatTypingIndicatorColor,
                PorterDuff.Mode.SRC_IN)

        findViewById<ImageView>(R.id.circle_image_view_2)
            .setColorFilter(ujetStyle.chatTypingIndicatorColor,
                PorterDuff.Mode.SRC_IN)

        findViewById<ImageView>(R.id.circle_image_view_3)
            .setColorFilter(ujetStyle.chatTypingIndicatorColor,
                PorterDuff.Mode.SRC_IN)
    }
}
