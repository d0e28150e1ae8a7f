package co.lorbemex.android.ui.textview

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {
    private var maxTextSize: Float = 0.toFloat()
    private var minTextSize: Float = MIN_TEXT_SIZE
    private var needsResize = false

    private var spacingMult = 1.0f
    private var spacingAdd = 0.0f
    private var mTextSize = textSize

    private var textResizeListener: OnTextResizeListener? = null

    var addEllipsis = true

    private fun getTextHeight(source: CharSequence?, paint: TextPaint, width: Int, textSize: Float): Int {
        val textHeightPaint = TextPaint(paint)
        textHeightPaint.textSize = textSize

        val staticLayout = StaticLayout(source, textHeightPaint, width,
            Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, true)

        return staticLayout.height
    }

    private fun resetTextSize() {
        if (mTextSize > 0) {
            // Calls super so mTextSize is not overwritten; maxTextSize then caps the next fit at
            // this size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
            maxTextSize = mTextSize
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Fitting runs before super.onLayout so the chosen size applies in this pass. It is
        // skipped unless the bounds changed or a size or text change flagged a resize.
        if (changed || needsResize) {
            // Limits exclude compound padding, which covers any compound drawables, so text is
            // fitted only into the area it draws in.
            val widthLimit = right - left - compoundPaddingLeft - compoundPaddingRight
            val heightLimit = bottom - top - compoundPaddingBottom - compoundPaddingTop
            resizeText(widthLimit, heightLimit)
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw || h != oldh) {
            needsResize = true
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // Restores mTextSize and flags a fit for the next layout.
        needsResize = true
        resetTextSize()
    }

    /*
       Resize the text size to fit the given width and height
     */
    fun resizeText(width: Int, height: Int) {
        val text = text
        // Nothing to fit when text is empty, the area has no size, or no text size has been
        // recorded.
        if (text == null || text.isEmpty() || height <= 0 || width <= 0 || mTextSize == 0f) return
        var measured: CharSequence = text
        if (transformationMethod != null) {
            measured = transformationMethod.getTransformation(getText(), this)
        }

        // Get the text view's paint object
        val textPaint = paint

        // Store the current text size
        val oldTextSize = textPaint.textSize

        var targetTextSize = mTextSize

        targetTextSize = if (maxTextSize > 0f) {
            // Take into account any maximum text size
            Math.min(targetTextSize, maxTextSize)
        } else {
            targetTextSize
        }
        // Get the required text height
        var textHeight = getTextHeight(measured, textPaint, width,
            targetTextSize)
        while (textHeight > height && targetTextSize > minTextSize) {
            // Shrinks in 2 px steps and never goes below the minimum: from 25 px it tries 23, 21,
            // then 20, and stops at 20 even if the text still overflows.
            targetTextSize = Math.max(targetTextSize - 2, minTextSize)

            textHeight = getTextHeight(measured, textPaint, width,
                targetTextSize)
        }

        // The ellipsis is added only when even the minimum size overflows the height.
        if (addEllipsis && targetTextSize == minTextSize && textHeight > height) {
            // Make a copy of the original TextPaint object for measuring
            val textPaintCopy = TextPaint(textPaint)

            // Measure using a static layout
            val staticLayout = StaticLayout(getText(), textPaintCopy, width,
                Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false)

            // Check that we have a least one line of rendered text
            if (staticLayout.lineCount > 0) {
                // Since the line at the specific vertical position would be cut off,
                // we must trim up to the previous line
                val lastLine = staticLayout.getLineForVertical(height) - 1
                // If the text would not even fit on a single line, clear it
                if (lastLine < 0) {
                    setText("")

                    // Otherwise, trim to the previous line and add an ellipsis
                } else {
                    val start = staticLayout.getLineStart(lastLine)
                    var end = staticLayout.getLineEnd(lastLine)
                    var lineWidth = staticLayout.getLineWidth(lastLine)
                    val ellipseWidth = textPaintCopy.measureText(ELLIPSIS)

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (width < lineWidth + ellipseWidth) {
                        // Each pass drops one more character from the end of the kept last line
                        // and remeasures it, until that line plus the ellipsis fits the width.
                        lineWidth = textPaintCopy.measureText(getText()?.subSequence(start, --end).toString())
                    }
                    // Keeps everything up to the trimmed end of the last fitting line, then
                    // appends the ellipsis.
                    setText(StringBuilder().append(getText()?.subSequence(0, end)).append(ELLIPSIS).toString())
                }
            }
        }

        // Apply the new size and reapply the stored line spacing
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize)
        setLineSpacing(spacingAdd, spacingMult)
        // Notify the listener if registered
        textResizeListener?.onTextResize(
            this, oldTextSize,
            targetTextSize
        )

        // Later layouts skip fitting until a size or text change sets this again.
        needsResize = false
    }

    // Remember the line spacing used for measuring
    override fun setLineSpacing(add: Float, multiplierValue: Float) {
        super.setLineSpacing(add, multiplierValue)
        // Stored so that StaticLayout measurement uses the same spacing the view draws with.
        spacingMult = multiplierValue
        spacingAdd = add
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        // textSize reads back in px whatever unit was passed, so mTextSize is always in px.
        mTextSize = textSize
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        mTextSize = textSize
    }

    interface OnTextResizeListener {
        fun onTextResize(textView: TextView, oldSize: Float, newSize: Float)
    }


    companion object {
        /**
         * In px, since it is compared against textSize values, which are px.
         */
        const val MIN_TEXT_SIZE = 20f
        private const val ELLIPSIS = "..."
    }
}
