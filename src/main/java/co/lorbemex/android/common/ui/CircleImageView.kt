/*
 * Centre-crops its image and clips the view to a circle whose diameter is the shorter side,
 * centred along the longer side. The outline provider recomputes the circle from the current size
 * each time it is asked, and clipToOutline makes drawing follow it.
 */
package co.lorbemex.android.common.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view clipped to the largest circle that fits it (agent avatars).
 */
open class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        scaleType = ScaleType.CENTER_CROP
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val size = minOf(view.width, view.height)
                // For a 200×120 view: size 120, left (200−120)/2 = 40, top 0, so the circle spans
                // x 40 to 160.
                val left = (view.width - size) / 2
                val top = (view.height - size) / 2
                outline.setOval(left, top, left + size, top + size)
            }
        }
        clipToOutline = true
    }
}
