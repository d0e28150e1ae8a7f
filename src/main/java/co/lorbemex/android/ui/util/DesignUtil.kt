/*
 * Holds shared drawing, color, unit-conversion and font-lookup helpers, all reachable as static
 * methods from Java. Most helpers read the given context's resources or theme and return new
 * objects on each call. The one piece of shared state is the font cache, which every findFont call
 * reads and fills. Each font lookup tries app assets first, then packaged font resources, and ends
 * with the default typeface.
 */
package co.lorbemex.android.ui.util

import android.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat

import java.io.File

import kotlin.math.roundToInt

object DesignUtil {

    /**
     * Side length in pixels of the bitmap drawn for a ColorDrawable, which has no intrinsic size
     * of its own.
     */
    private const val COLOR_DRAWABLE_DIMENSION = 2
    private val BITMAP_CONFIG = Bitmap.Config.ARGB_8888

    /**
     * Asset hits are keyed by bare file name, and resource-font hits by full path. Values are
     * nullable because the resource lookup result is stored as-is.
     */
    private val cachedFontMap = mutableMapOf<String, Typeface?>()

    @JvmStatic
    fun createRoundedRectangleDrawable(
        color: Int,
        strokeColor: Int,
        strokeWidth: Int,
        cornerRadiusPx: Float
    ): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        setStroke(strokeWidth, strokeColor)
        cornerRadius = cornerRadiusPx
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        )
    }

    @JvmStatic
    fun findFont(context: Context, fontPath: String, defaultFontPath: String?): Typeface? {
        if (fontPath.isEmpty()) {
            return Typeface.DEFAULT
        }

        val fallbackFileName = if (!defaultFontPath.isNullOrEmpty()) {
            File(defaultFontPath).name
        } else ""
        val fontFileName = File(fontPath).name
        // Both the file name and the full path are checked because each lookup stage stores its
        // result under a different key.
        if (cachedFontMap.containsKey(fontFileName)) {
            return cachedFontMap[fontFileName]
        }
        if (cachedFontMap.containsKey(fontPath)) {
            return cachedFontMap[fontPath]
        }

        try {
            // Look into assets
            val assetApi = context.resources.assets
            var assetList = assetApi.list("")?.toList()
            // The asset root listing is compared with the full requested path, while the fonts and
            // iconfonts folders are compared with the bare file name.
            if (assetList != null && assetList.contains(fontPath)) {
                val font = Typeface.createFromAsset(context.assets, fontFileName)
                cachedFontMap[fontFileName] = font
                return font
            }
            assetList = assetApi.list("fonts")?.toList()
            if (assetList != null && assetList.contains(fontFileName)) {
                val font = Typeface.createFromAsset(
                    context.assets, String.format("fonts/%s", fontFileName)
                )
                cachedFontMap[fontFileName] = font
                return font
            }
            assetList = assetApi.list("iconfonts")?.toList()
            if (assetList != null && assetList.contains(fontFileName)) {
                val font = Typeface.createFromAsset(
                    context.assets, String.format("iconfonts/%s", fontFileName)
                )
                cachedFontMap[fontFileName] = font
                return font
            }
            // The fallback font is cached only under its own file name. The requested name stays
            // uncached, so a later call for the same missing font scans the assets again.
            if (defaultFontPath?.isNotEmpty() == true) {
                // Try fallback path
                assetList = assetApi.list("")?.toList()
                if (assetList != null && assetList.contains(defaultFontPath)) {
                    val font = Typeface.createFromAsset(context.assets, defaultFontPath)
                    cachedFontMap[fallbackFileName] = font
                    return font
                }
            }
        } catch (e: Exception) {
        }

        try {
            // Look into resource fonts
            if (fontPath.startsWith("res/font/")) {
                // For example, "res/font/roboto_bold.ttf" gives "roboto_bold". A name without a
                // dot makes indexOf return -1, so substring throws, and the catch below leads to
                // the default typeface.
                val fileNameNoExt = fontFileName.substring(0, fontFileName.indexOf("."))
                val fontResId = context.resources.getIdentifier(
                    fileNameNoExt, "font", context.packageName
                )
                // getIdentifier returns 0 when no font resource has that name.
                if (fontResId > 0) {
                    val font = ResourcesCompat.getFont(context, fontResId)
                    cachedFontMap[fontPath] = font
                    return font
                }
            }
        } catch (e: Exception) {
        }
        return Typeface.DEFAULT
    }

    @JvmStatic
    fun getBitmapFromDrawable(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        return if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            try {
                // A ColorDrawable has no intrinsic size, so it is drawn into a small fixed-size bitmap
                val bitmap: Bitmap
                bitmap = if (drawable is ColorDrawable) {
                    Bitmap.createBitmap(
                        COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, BITMAP_CONFIG
                    )
                } else {
                    // A drawable without an intrinsic size reports -1, which makes createBitmap
                    // throw. The catch then prints the trace and returns null.
                    Bitmap.createBitmap(
                        drawable.intrinsicWidth, drawable.intrinsicHeight, BITMAP_CONFIG
                    )
                }
                val canvas = Canvas(bitmap)
                // Bounds are set to the whole canvas so the drawable fills the bitmap instead of
                // drawing at its previous bounds.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int {
        return context.getColor(id)
    }

    @JvmStatic
    fun getColorStateList(defaultColor: Int, focusColor: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(R.attr.state_pressed),
            intArrayOf(R.attr.state_focused),
            intArrayOf(R.attr.state_enabled)
        )

        // Colors line up by index with the states above. Pressed and focused both map to
        // focusColor, and enabled maps to defaultColor.
        val colors = intArrayOf(focusColor, focusColor, defaultColor)

        return ColorStateList(states, colors)
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        return metrics
    }

    @JvmStatic
    fun getStateListDrawable(
        normalDrawable: Drawable,
        focusDrawable: Drawable
    ): StateListDrawable {
        val states = StateListDrawable()
        // StateListDrawable uses the first state that matches. A pressed or focused view therefore
        // gets focusDrawable even though it is also enabled.
        states.addState(intArrayOf(R.attr.state_pressed), focusDrawable)
        states.addState(intArrayOf(R.attr.state_focused), focusDrawable)
        states.addState(intArrayOf(R.attr.state_enabled), normalDrawable)
        return states
    }

    @JvmStatic
    fun pxToSp(context: Context, px: Float): Int = (px / context.resources.displayMetrics.scaledDensity)
        .roundToInt()

    @JvmStatic
    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        // A fallback of 0 is a fully transparent color when the theme does not define the
        // attribute.
        return resolveColor(context, attr, 0)
    }

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        // For example, 16 sp at a scaled density of 2.0 gives 32 px.
        return (sp * context.resources.displayMetrics.scaledDensity)
            .roundToInt()
    }

    fun getDimensionPixelSize(context: Context, @DimenRes dimensionRes: Int): Int {
        return context.resources.getDimensionPixelSize(dimensionRes)
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int) = dpToPx(context, dp.toFloat())

    fun resolveColor(context: Context, @AttrRes attr: Int, fallback: Int): Int {
        // Reads the single attribute from the current theme. Index 0 below refers to this
        // one-element array.
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(attr))
        try {
            return typedArray.getColor(0, fallback)
        } finally {
            // Recycling in finally returns the TypedArray to the pool even when getColor throws.
            typedArray.recycle()
        }
    }
}
