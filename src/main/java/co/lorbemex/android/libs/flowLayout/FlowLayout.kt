/*
 * Places visible children left to right and wraps them into rows. onMeasure and onLayout apply the
 * same row-breaking rule: a child starts a new row when it is not first in its row and its
 * margin-inclusive width would pass the usable width. Each row is as tall as its tallest child
 * including margins, and children sit at the top of their row. Children need MarginLayoutParams,
 * which the generateLayoutParams overrides supply.
 */
package co.lorbemex.android.libs.flowLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Gives the margin params this layout's own type, so checkLayoutParams can recognise them and
     * convert any others.
     */
    class LayoutParams : MarginLayoutParams {
        constructor(width: Int, height: Int) : super(width, height)
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An unspecified width means no limit, so every child fits on one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else it
        } - paddingLeft - paddingRight
        var x = 0
        var rowHeight = 0
        var height = 0
        var width = 0
        forEachVisible { child, lp ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // With maxWidth 300 and three children 120 wide, the third gives 240+120 = 360 > 300
            // and wraps, for width 240 and two rows. The x > 0 test puts an oversized child alone
            // on a row rather than leaving an empty row.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight
                x = 0
                rowHeight = 0
            }
            x += w
            width = maxOf(width, x)
            rowHeight = maxOf(rowHeight, h)
        }
        // Adds the last row, which no wrap has counted.
        height += rowHeight
        // resolveSize caps the content size by the spec when the parent sets an exact or at-most
        // size.
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Positions start at paddingLeft here, so comparing against r − l − paddingRight gives the
        // same wrap test as onMeasure's 0-based x.
        val maxX = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        forEachVisible { child, lp ->
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            if (x > paddingLeft && x + w > maxX) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            // The child is placed inside its margins, with its top at the row's y.
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    private inline fun forEachVisible(action: (View, MarginLayoutParams) -> Unit) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Gone children take no space and never affect rows. The cast relies on the
            // layout-params overrides below.
            if (child.visibility != View.GONE) action(child, child.layoutParams as MarginLayoutParams)
        }
    }

    /**
     * Params of any other type are converted through generateLayoutParams(p) when a child is
     * added.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams

    override fun generateDefaultLayoutParams() = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?) = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = LayoutParams(p)
}
