/*
 * A button that keeps its colours, border and radius for three states (normal, pressed, disabled)
 * in fields. Each setter stores one value and then rebuilds the whole background StateListDrawable
 * or text ColorStateList from all the fields, so the setters can be called in any order. The
 * progress indicator is a CircularProgressDrawable placed in the end compound-drawable slot.
 * Hiding it puts back whatever end drawable was there before.
 */
package co.lorbemex.android.ui.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * The SDK's button: a rounded, bordered background with its own colours for the normal, pressed
 * (focus) and disabled states, and an optional progress indicator beside the text.
 */
open class FancyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    /**
     * These fields are declared above the init block, so they hold their defaults when init first
     * reads them. A border colour of 0 is fully transparent.
     */
    private var backgroundColorValue = 0xFF2196F3.toInt()
    private var focusBackgroundColor = 0xFF1565C0.toInt()
    private var disabledBackgroundColor = 0xFFBDBDBD.toInt()
    private var borderColor = 0
    private var focusBorderColor = 0
    private var disabledBorderColor = 0
    private var textColorValue = 0xFFFFFFFF.toInt()
    private var focusTextColor = 0xFFFFFFFF.toInt()
    private var disabledTextColor = 0xFF757575.toInt()
    /**
     * The border width is in pixels. At 0 or below, shape() adds no stroke at all.
     */
    private var borderWidth = 0
    private var radius = 0
    private var iconColor: ColorStateList? = null
    /**
     * This is non-null exactly while the indicator is shown, and isIndicatorVisible reads that.
     */
    private var indicator: CircularProgressDrawable? = null
    /**
     * The end drawable that the indicator displaced, kept so that hiding the indicator can restore
     * it.
     */
    private var savedEndDrawable: Drawable? = null

    init {
        isAllCaps = false
        updateBackground()
        updateTextColors()
    }

    /**
     * This sets only the normal-state fill. The view's background is replaced by the rebuilt state
     * list, not by a plain colour.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColorValue = color
        updateBackground()
    }

    fun setFocusBackgroundColor(color: Int) {
        focusBackgroundColor = color
        updateBackground()
    }

    fun setDisabledBackgroundColor(color: Int) {
        disabledBackgroundColor = color
        updateBackground()
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        updateBackground()
    }

    fun setFocusBorderColor(color: Int) {
        focusBorderColor = color
        updateBackground()
    }

    fun setDisabledBorderColor(color: Int) {
        disabledBorderColor = color
        updateBackground()
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        updateBackground()
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        updateBackground()
    }

    /**
     * This sets only the normal-state text colour. updateTextColors then hands the view a full
     * ColorStateList.
     */
    override fun setTextColor(color: Int) {
        textColorValue = color
        updateTextColors()
    }

    fun setFocusTextColor(color: Int) {
        focusTextColor = color
        updateTextColors()
    }

    fun setDisabledTextColor(color: Int) {
        disabledTextColor = color
        updateTextColors()
    }

    /**
     * Tints the button's compound icons: [color] normally, [focusColor] while pressed.
     */
    fun setIconColor(color: Int, focusColor: Int) {
        // A ColorStateList uses the first spec that matches, and the empty spec matches every
        // state. So the pressed entry must come first: pressed gives focusColor, and anything else
        // gives color.
        iconColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
            intArrayOf(focusColor, color)
        )
        // Only the compound drawables set at this moment are tinted. Empty slots are skipped.
        compoundDrawablesRelative.forEach { it?.setTintList(iconColor) }
    }

    fun setCustomTypeFace(typeface: Typeface?) {
        // A null typeface leaves the current one in place.
        if (typeface != null) setTypeface(typeface)
    }

    fun setTextSize(sizeSp: Int) {
        // The number is taken as sp, so 16 gives 16sp whatever the display density.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat())
    }

    /**
     * Shows a spinning progress indicator at the end of the text while work is under way.
     */
    fun setIndicatorVisible(visible: Boolean) {
        // current is the indicator from before this call; null means none is shown yet.
        val current = indicator
        if (visible) {
            // If an indicator is already shown, it is reused. A new one gets explicit bounds of
            // 1.2 × the text size, because setCompoundDrawablesRelative uses the bounds as set.
            // For example, a text size of 40px gives a 48×48 indicator.
            val drawable = current ?: CircularProgressDrawable(context).apply {
                setStyle(CircularProgressDrawable.DEFAULT)
                val size = (textSize * 1.2f).toInt()
                setBounds(0, 0, size, size)
            }
            // The indicator is recoloured to the current text colour on every show call.
            drawable.setColorSchemeColors(currentTextColor)
            indicator = drawable
            val icons = compoundDrawablesRelative
            // Only the first show saves slot 2, the end slot (the order is start, top, end,
            // bottom). A repeated show would otherwise save the indicator itself as the drawable
            // to restore.
            if (current == null) savedEndDrawable = icons[2]
            setCompoundDrawablesRelative(icons[0], icons[1], drawable, icons[3])
            drawable.start()
        } else if (current != null) {
            current.stop()
            indicator = null
            val icons = compoundDrawablesRelative
            // Only the end slot gets its saved drawable back; the other three slots stay as they
            // are now.
            setCompoundDrawablesRelative(icons[0], icons[1], savedEndDrawable, icons[3])
            savedEndDrawable = null
        }
    }

    val isIndicatorVisible: Boolean
        get() = indicator != null

    /**
     * Builds the shape for one state. The corner radius always applies, but the stroke is added
     * only when borderWidth is positive.
     */
    private fun shape(fill: Int, stroke: Int): GradientDrawable = GradientDrawable().apply {
        setColor(fill)
        cornerRadius = radius.toFloat()
        if (borderWidth > 0) setStroke(borderWidth, stroke)
    }

    private fun updateBackground() {
        // A StateListDrawable uses the first state that matches. The disabled entry comes first,
        // so a disabled button that is pressed still shows the disabled shape. The empty state set
        // is the catch-all and must come last.
        val states = StateListDrawable()
        states.addState(intArrayOf(-android.R.attr.state_enabled), shape(disabledBackgroundColor, disabledBorderColor))
        states.addState(intArrayOf(android.R.attr.state_pressed), shape(focusBackgroundColor, focusBorderColor))
        states.addState(intArrayOf(), shape(backgroundColorValue, borderColor))
        background = states
    }

    private fun updateTextColors() {
        // This uses the same order as the background: disabled, then pressed, then default. It
        // calls the superclass's ColorStateList overload, so the Int override above is not reached
        // and textColorValue is not overwritten.
        super.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(disabledTextColor, focusTextColor, textColorValue)
            )
        )
    }
}
