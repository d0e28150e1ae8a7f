/*
 * Applies string-described styling to Android views. Color and drawable names are turned into
 * resource ids through Resources.getIdentifier, and each result is remembered in a map per
 * resource type that lasts as long as this object. The updateBackgroundStyle overloads set
 * backgrounds, corner radii, borders and padding, either by building a GradientDrawable or through
 * the widget's own setters. The updateFontStyle overloads set text color, a typeface built from a
 * style string and an optional family, and size. isBackgroundStyleAvailable decides whether a
 * custom background is drawn, and getTextPaddingWithInBorder derives the inner padding from border
 * width and corner radius.
 */
package co.lorbemex.android.ui.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import co.lorbemex.android.modulemanager.common.ui.domain.BorderStyle
import co.lorbemex.android.modulemanager.common.ui.domain.FontStyle
import co.lorbemex.android.ui.R
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler

import com.google.android.material.button.MaterialButton

import co.lorbemex.android.ContextColorCompat

/**
 * Every lookup uses the package name of the Context passed in, so names resolve against that
 * package's resources.
 */
object StyleUtil {

    /**
     * Resources.getIdentifier returns zero when no resource matches, and a null name also maps to
     * zero here, so callers test against this one value.
     */
    const val RESOURCE_NOT_FOUND: Int = 0

    /**
     * Keyed by the raw name, null included. Misses are stored as RESOURCE_NOT_FOUND, so the first
     * result for a name is reused by every later call, whatever Context is passed.
     */
    private val cachedColorResIds: MutableMap<String?, Int> = mutableMapOf()
    private val cachedDrawableResIds: MutableMap<String?, Int> = mutableMapOf()

    /**
     * Reads the cursor drawable resource id and the editor object from TextView's private fields
     * by reflection. It then tints that drawable with the color from ContextColorCompat.getColor
     * and writes it into the editor's mCursorDrawable field. Any exception, such as a field that
     * does not exist on the running platform, is caught and printed, and the cursor stays as it
     * was.
     */
    fun setCursorColor(view: EditText, color: Int) {
        try {
            // Get the cursor resource id
            var field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            field.isAccessible = true
            val drawableResId = field.getInt(view)

            // Get the editor
            field = TextView::class.java.getDeclaredField("mEditor")
            field.isAccessible = true
            val editor = field[view]

            // Get the drawable and set a color filter
            val drawable: Drawable? = ContextColorCompat.getDrawable(view.context, drawableResId)
            // SRC_IN keeps the drawable's alpha shape and replaces its pixels with the color.
            drawable?.setColorFilter(ContextColorCompat.getColor(view.context, color), PorterDuff.Mode.SRC_IN)
            // Both slots of the array hold the same tinted instance.
            val drawables = arrayOf(drawable, drawable)

            // Set the drawables
            field = editor.javaClass.getDeclaredField("mCursorDrawable")
            field.isAccessible = true
            field[editor] = drawables
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The border is applied only when borderColor names an existing color resource; otherwise the
     * view is left as it is.
     */
    fun applyAvatarBorderColor(ujetStyle: UjetStyle, borderColor: String?, view: View) {
        val backgroundRes = getColorResIdByName(view.context, borderColor)
        if (backgroundRes != RESOURCE_NOT_FOUND) {
            UjetViewStyler.applyAvatarBorderColor(
                ujetStyle,
                ContextColorCompat.getColor(view.context, backgroundRes),
                view
            )
        }
    }

    /**
     * Applies fallback styling only when isBackgroundStyleAvailable is false: the tinted
     * background, optional layout params, 10dp padding, a 32dp minimum height and the corner
     * radius. It returns true exactly when these defaults were applied. Example: backgroundColor
     * and borderStyle both null make the check false, so the defaults go on and the call returns
     * true.
     */
    fun applyDefaultStyle(
        context: Context,
        ujetStyle: UjetStyle,
        containerLayout: View,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?,
        background: Drawable?,
        backgroundColorFilter: Int,
        layoutParams: ViewGroup.LayoutParams?
    ): Boolean {
        val backgroundStyleAvailable =
            isBackgroundStyleAvailable(context, backgroundColor, cornerRadius, borderStyle)
        if (!backgroundStyleAvailable) {
            background?.let {
                containerLayout.background = background
                // Tints the drawable just installed; SRC_IN recolors its opaque area with
                // backgroundColorFilter.
                containerLayout.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    backgroundColorFilter, BlendModeCompat.SRC_IN
                )
            }

            layoutParams?.let {
                containerLayout.layoutParams = layoutParams
            }

            val padding = ujetStyle.dpToPx(10f).toInt()
            containerLayout.setPadding(padding, padding, padding, padding)

            val minHeightInPx =
                ujetStyle.dpToPx(32f).toInt()
            containerLayout.minimumHeight = minHeightInPx

            // The radius reaches only a GradientDrawable background; for any other background the
            // as? cast gives null and nothing changes. When background is null, this acts on
            // whatever background the view already had.
            applyCornerRadiusToDefaultStyle(
                cornerRadius,
                containerLayout.background as? GradientDrawable
            )
        }
        return !backgroundStyleAvailable
    }

    /**
     * The string is parsed as a float and set directly as the pixel radius. Non-numeric text
     * throws NumberFormatException, and a null string or drawable changes nothing.
     */
    fun applyCornerRadiusToDefaultStyle(cornerRadius: String?, drawable: GradientDrawable?) {
        cornerRadius?.toFloat()?.let {
            drawable?.cornerRadius = it
        }
    }

    /**
     * defaultBorderColor is a color value, not a resource id, and is used when borderColor does
     * not resolve. The stroke is set only when borderWidth is given.
     */
    fun applyBorderWidthToDefaultStyle(
        context: Context,
        borderColor: String?,
        borderWidth: Int?,
        defaultBorderColor: Int,
        drawable: GradientDrawable?
    ) {
        val borderColorRes = getColorResIdByName(context, borderColor)
        val resolvedBorderColor = when {
            borderColorRes == RESOURCE_NOT_FOUND -> defaultBorderColor
            else -> ContextColorCompat.getColor(context, borderColorRes)
        }
        borderWidth?.let { drawable?.setStroke(it, resolvedBorderColor) }
    }

    /**
     * Builds a filled rectangle, with backgroundColor as a color value and borderRadius in pixels.
     * A stroke is added only when borderColor resolves, so an unknown name gives no border even
     * with a positive width. The width is truncated, so 2.7f becomes 2.
     */
    fun createBorderedBackground(
        context: Context,
        backgroundColor: Int,
        borderWidth: Float,
        borderColor: String?,
        borderRadius: Float
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = borderRadius
        drawable.setColor(backgroundColor)

        val borderColorRes = getColorResIdByName(context, borderColor)

        if (borderColorRes != RESOURCE_NOT_FOUND) {
            drawable.setStroke(borderWidth.toInt(), ContextColorCompat.getColor(context, borderColorRes))
        }

        return drawable
    }

    /**
     * The background is replaced only when a style is available, but the padding is set whenever
     * the border has a width, independent of that check.
     */
    fun updateBackgroundStyle(
        view: View,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) {
        if (isBackgroundStyleAvailable(view.context, backgroundColor, cornerRadius, borderStyle)) {
            view.background = getBackgroundDrawable(
                view.context,
                backgroundColor,
                cornerRadius,
                borderStyle
            )
        }
        val textPadding = getTextPaddingWithInBorder(cornerRadius, borderStyle?.width)

        textPadding?.let { padding ->
            view.setPaddingRelative(padding, padding, padding, padding)
        }
    }

    /**
     * Sets each present value through the button's own setters instead of building a drawable: the
     * resolved background color, the radius, the border width and the resolved border color.
     */
    fun updateBackgroundStyle(
        fancyButton: FancyButton,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) {

        val backgroundColorRes = getColorResIdByName(fancyButton.context, backgroundColor)

        if (backgroundColorRes != RESOURCE_NOT_FOUND) {
            fancyButton.setBackgroundColor(ContextColorCompat.getColor(fancyButton.context, backgroundColorRes))
        }

        cornerRadius?.let {
            // The radius must be an integer string here; toInt() rejects a value such as "8.5"
            // with NumberFormatException.
            fancyButton.setRadius(cornerRadius.toInt())
        }

        borderStyle?.width?.let {
            fancyButton.setBorderWidth(it)
        }

        val borderColor = getColorResIdByName(fancyButton.context, borderStyle?.color)

        if (borderColor != RESOURCE_NOT_FOUND) {
            fancyButton.setBorderColor(ContextColorCompat.getColor(fancyButton.context, borderColor))
        }

        val textPadding = getTextPaddingWithInBorder(cornerRadius, borderStyle?.width)

        textPadding?.let { padding ->
            fancyButton.setPaddingRelative(padding, padding, padding, padding)
        }
    }

    /**
     * Unlike the View overload, the padding is set only inside the availability check, so an image
     * whose colors do not resolve keeps its current padding.
     */
    fun updateBackgroundStyle(
        imageView: ImageView,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) {
        if (isBackgroundStyleAvailable(imageView.context, backgroundColor, cornerRadius, borderStyle)) {
            imageView.background = getBackgroundDrawable(
                imageView.context,
                backgroundColor,
                cornerRadius,
                borderStyle
            )
            val textPadding = getTextPaddingWithInBorder(cornerRadius, borderStyle?.width)

            textPadding?.let { padding ->
                imageView.setPaddingRelative(padding, padding, padding, padding)
            }
        }
    }

    /**
     * Uses a fixed padding from the dimension resources instead of the padding derived from the
     * border.
     */
    fun updateBackgroundStyle(
        textView: TextView,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) {
        if (isBackgroundStyleAvailable(textView.context, backgroundColor, cornerRadius, borderStyle)) {
            textView.background = getBackgroundDrawable(
                textView.context,
                backgroundColor,
                cornerRadius,
                borderStyle
            )
            // Only dimension resources are read here, so the size follows the device density.
            val padding = textView.context.resources.getDimensionPixelSize(R.dimen.ujet_chat_message_padding)
            textView.setPaddingRelative(padding, padding, padding, padding)
        }
    }

    /**
     * The text is rewritten first, so italic styles get their trailing space before the typeface
     * changes. When the family lookup gives null, Typeface.create uses the default family with the
     * requested style. The size is read as sp.
     */
    fun updateFontStyle(context: Context, textView: TextView, font: FontStyle?) {
        textView.text = preFormatText(textView.text, font, false)
        val textColorRes = getColorResIdByName(context, font?.colorReference)

        if (textColorRes != RESOURCE_NOT_FOUND) {
            textView.setTextColor(ContextColorCompat.getColor(context, textColorRes))
        }

        val style = extractFontStyle(font?.style)

        textView.typeface = Typeface.create(
            font?.family?.let {
                DesignUtil.findFont(context, it, null)
            },
            style
        )

        font?.size?.let {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
    }

    /**
     * Applies the TextView styling, then uses the same colorReference for the hint, so the hint
     * and the text share one color.
     */
    fun updateFontStyle(context: Context, editText: EditText, font: FontStyle?) {
        updateFontStyle(context, editText as TextView, font)
        val hintTextColorRes = getColorResIdByName(context, font?.colorReference)

        if (hintTextColorRes != RESOURCE_NOT_FOUND) {
            editText.setHintTextColor(ContextColorCompat.getColor(context, hintTextColorRes))
        }
    }

    /**
     * The same steps as the TextView version, but without the italic spacing. The size goes to
     * setTextSize as the raw integer.
     */
    fun updateFontStyle(context: Context, fancyButton: FancyButton, font: FontStyle?) {
        val textColorRes = getColorResIdByName(context, font?.colorReference)

        if (textColorRes != RESOURCE_NOT_FOUND) {
            fancyButton.setTextColor(ContextColorCompat.getColor(context, textColorRes))
        }

        val style = extractFontStyle(font?.style)

        fancyButton.setCustomTypeFace(
            Typeface.create(
                font?.family?.let { DesignUtil.findFont(context, it, null) },
                style
            )
        )

        font?.size?.let {
            fancyButton.setTextSize(it)
        }
    }

    /**
     * Assigning textSize calls TextView.setTextSize(float), which reads the number as sp.
     */
    fun updateFontStyle(context: Context, materialButton: MaterialButton, font: FontStyle?) {
        val textColorRes = getColorResIdByName(context, font?.colorReference)

        if (textColorRes != RESOURCE_NOT_FOUND) {
            materialButton.setTextColor(ContextColorCompat.getColor(context, textColorRes))
        }

        val style = extractFontStyle(font?.style)

        materialButton.typeface = Typeface.create(
            font?.family?.let { DesignUtil.findFont(context, it, null) },
            style
        )

        font?.size?.let {
            materialButton.textSize = it.toFloat()
        }
    }

    /**
     * Works like the FancyButton overload, using MaterialButton's cornerRadius, strokeWidth and
     * strokeColor. The border color is wrapped in a single-color ColorStateList, so it holds in
     * every state.
     */
    fun updateBackgroundStyle(
        materialButton: MaterialButton,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) {

        val backgroundColorRes = getColorResIdByName(materialButton.context, backgroundColor)

        if (backgroundColorRes != RESOURCE_NOT_FOUND) {
            materialButton.setBackgroundColor(
                ContextColorCompat.getColor(
                    materialButton.context,
                    backgroundColorRes
                )
            )
        }

        cornerRadius?.let {
            materialButton.cornerRadius = it.toInt()
        }

        borderStyle?.width?.let {
            materialButton.strokeWidth = it
        }

        val borderColor = getColorResIdByName(materialButton.context, borderStyle?.color)

        if (borderColor != RESOURCE_NOT_FOUND) {
            materialButton.strokeColor = ColorStateList.valueOf(
                ContextColorCompat.getColor(
                    materialButton.context,
                    borderColor
                )
            )
        }

        val textPadding = getTextPaddingWithInBorder(cornerRadius, borderStyle?.width)

        textPadding?.let { padding ->
            materialButton.setPaddingRelative(padding, padding, padding, padding)
        }
    }

    /**
     * MenuItem has no typeface or text-size setters, so the styling is added as spans over the
     * whole title: color, a CustomTypefaceSpan and an absolute pixel size. Italic titles get two
     * trailing spaces instead of one.
     */
    fun updateFontStyle(context: Context, menuItem: MenuItem, font: FontStyle?) {
        val spannableString =
            SpannableString(preFormatText(menuItem.title ?: "", font, isMenuItem = true))

        val size = spannableString.length

        // This color lookup calls getResIdByName directly, so it does not use the color cache.
        getResIdByName(context, font?.colorReference, "color").takeIf {
            it != RESOURCE_NOT_FOUND
        }?.let {
            spannableString.setSpan(
                ForegroundColorSpan(ContextColorCompat.getColor(context, it)),
                0,
                size,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        val style = extractFontStyle(font?.style)

        val typeface = Typeface.create(
            font?.family?.let { DesignUtil.findFont(context, it, null) },
            style
        )

        // size was measured after the spaces were appended, so every span covers the padded title.
        spannableString.setSpan(CustomTypefaceSpan(typeface), 0, size, 0)
        font?.size?.let {
            val spToPx = DesignUtil.spToPx(context, it.toFloat())
            // AbsoluteSizeSpan with dip false takes pixels, so the sp value is converted first.
            spannableString.setSpan(AbsoluteSizeSpan(spToPx, false), 0, size, 0)
        }

        menuItem.title = spannableString
    }

    /**
     * Searches the context's own package. A null name returns the sentinel without touching
     * Resources.
     */
    private fun getResIdByName(context: Context, resIdName: String?, resType: String): Int {
        return resIdName?.let {
            context.resources.getIdentifier(resIdName, resType, context.packageName)
        } ?: RESOURCE_NOT_FOUND
    }

    /**
     * Unlike createBorderedBackground, the radius string is read as dp and converted to pixels,
     * while the border width is used as pixels. A stroke is drawn only when the border color
     * resolves and a width is present.
     */
    private fun getBackgroundDrawable(
        context: Context,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ): GradientDrawable {
        val gradientDrawable = GradientDrawable()

        val backgroundColorRes = getColorResIdByName(context, backgroundColor)

        if (backgroundColorRes != RESOURCE_NOT_FOUND) {
            gradientDrawable.setColor(ContextColorCompat.getColor(context, backgroundColorRes))
        }

        cornerRadius?.toFloat()?.let {
            gradientDrawable.cornerRadius = DesignUtil.dpToPx(context, it)
        }

        val borderColor = getColorResIdByName(context, borderStyle?.color)

        if (borderColor != RESOURCE_NOT_FOUND && borderStyle != null) {
            borderStyle.width?.let {
                gradientDrawable.setStroke(it, ContextColorCompat.getColor(context, borderColor))
            }
        }

        return gradientDrawable
    }

    /**
     * Adds a quarter of the integer radius to the border width, so the content clears both the
     * stroke and the rounded corners. Example: width 2 and radius "12" give 2 + 12 / 4 = 5.
     * Integer division makes radius "10" add 2. A missing radius counts as 0, and a missing width
     * returns null, in which case callers leave the padding unchanged.
     */
    fun getTextPaddingWithInBorder(cornerRadius: String?, borderWidth: Int?): Int? {
        return borderWidth?.plus((cornerRadius?.toInt()?.div(4) ?: 0))
    }

    // Italic text gets trailing spaces so its slanted last glyph is not clipped
    private fun preFormatText(
        text: CharSequence,
        font: FontStyle?,
        isMenuItem: Boolean
    ): CharSequence {
        // BOLD_ITALIC counts too, since extractFontStyle returns it when both words appear. Menu
        // titles get two spaces and other text gets one.
        if (listOf(Typeface.ITALIC, Typeface.BOLD_ITALIC).contains(extractFontStyle(font?.style))) {
            return if (isMenuItem) {
                "$text  "
            } else {
                "$text "
            }
        }
        return text
    }

    /**
     * The second group is true whenever the first is, because it repeats both color checks. So the
     * result comes down to whether backgroundColor or borderStyle.color names an existing color,
     * and a radius or width alone never makes it true. Example: radius "8" with no colors gives
     * false.
     */
    fun isBackgroundStyleAvailable(
        context: Context,
        backgroundColor: String?,
        cornerRadius: String?,
        borderStyle: BorderStyle?
    ) = (getColorResIdByName(context, backgroundColor) != RESOURCE_NOT_FOUND ||
        getColorResIdByName(context, borderStyle?.color) != RESOURCE_NOT_FOUND) &&
        (getColorResIdByName(context, backgroundColor) != RESOURCE_NOT_FOUND ||
            (cornerRadius?.toFloat() ?: 0f) > 0f || borderStyle?.width ?: 0 > 0 || getColorResIdByName(
            context,
            borderStyle?.color
        ) != RESOURCE_NOT_FOUND)

    /**
     * Matching ignores case. A string containing the BOLD value gives BOLD, or BOLD_ITALIC if it
     * also contains the ITALIC value. ITALIC alone needs an exact match, so ITALIC mixed with
     * other words gives NORMAL. Null also gives NORMAL.
     */
    private fun extractFontStyle(style: String?): Int = style?.let { fontStyle ->
        if (fontStyle.contains(FontStyle.Style.BOLD.value, true)) {
            when {
                fontStyle.contains(FontStyle.Style.ITALIC.value, true) ->
                    Typeface.BOLD_ITALIC
                else ->
                    Typeface.BOLD
            }
        } else if (fontStyle.equals(FontStyle.Style.ITALIC.value, true)) {
            Typeface.ITALIC
        } else {
            Typeface.NORMAL
        }
    } ?: Typeface.NORMAL

    /**
     * Returns the cached id if there is one. Otherwise it looks the name up once and stores the
     * result, misses and a null name included.
     */
    fun getColorResIdByName(context: Context, resIdName: String?): Int {
        return cachedColorResIds[resIdName]
            ?: (resIdName?.let { getResIdByName(context, it, "color") }
                ?: RESOURCE_NOT_FOUND).also {
                cachedColorResIds[resIdName] = it
            }
    }

    /**
     * Uses the same scheme in its own map, so a name that exists as both a color and a drawable
     * keeps separate ids.
     */
    fun getDrawableResIdByName(context: Context, resIdName: String?): Int {
        return cachedDrawableResIds[resIdName]
            ?: (resIdName?.let { getResIdByName(context, it, "drawable") }
                ?: RESOURCE_NOT_FOUND).also {
                cachedDrawableResIds[resIdName] = it
            }
    }

    /**
     * Both hooks set the typeface, so text is measured and drawn with the same font metrics.
     */
    class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }
}
