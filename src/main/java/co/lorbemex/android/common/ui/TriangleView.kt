/*
 * Draws an anti-aliased, filled triangle that fills its bounds, with the apex at top centre and
 * the base along the bottom edge.
 */
package co.lorbemex.android.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A filled triangle pointing up (the typing indicator's tail), in the colour given by setColor.
 */
class TriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()

    fun setColor(color: Int) {
        paint.color = color
        // Redraws so the new colour shows at once.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The reused path is cleared and rebuilt from the current width and height on every draw,
        // so a resize needs no extra handling.
        path.reset()
        path.moveTo(width / 2f, 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
