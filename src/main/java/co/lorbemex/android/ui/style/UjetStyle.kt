/*
 * Resolves colours, dimensions, fonts and drawables for the chat UI from two attribute arrays, one
 * read from a light variant of the configured style and one from a dark variant. Each getter calls
 * getUjetAttrs, which checks isDarkModeEnabled on every access and picks one of the two arrays, so
 * the values follow the system night mode without rebuilding the object. Most getters fall back to
 * a colour or dimension resource when the style leaves an attribute unset. The companion builds
 * one instance and keeps it behind a weak reference, so callers get the same object while it is
 * still reachable.
 */
package co.lorbemex.android.ui.style

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.core.graphics.ColorUtils
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions
import co.lorbemex.android.modulemanager.entrypoints.configuration.Configuration
import co.lorbemex.android.ui.R
import co.lorbemex.android.ui.util.DesignUtil
import java.lang.ref.WeakReference

/**
 * Built only through getInstance, which passes in the two TypedArrays; the instance reads from
 * them on every getter call, so they must stay usable for its whole lifetime.
 */
class UjetStyle private constructor(
    context: Context,
    private val configuration: Configuration,
    private val attrsArrayLight: TypedArray,
    private val attrsArrayDark: TypedArray
) {
    /**
     * Stores the application context rather than the one passed in, so the instance, which the
     * companion caches, holds no reference to an activity.
     */
    private val applicationContext: Context = context.applicationContext
    /**
     * Captured once at construction; dpToPx converts with these metrics for the life of the
     * instance.
     */
    private val displayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics

    /**
     * Maps a dp value to its pixel result so repeated conversions skip applyDimension; entries are
     * never removed.
     */
    private val cachedDimensions = mutableMapOf<Float, Float>()

    /**
     * Fallback takes the RGB of colorPrimary and forces alpha to 0x88 (136 of 255). For a primary
     * of 0xFF3366CC, masking gives 0x003366CC and adding 0x88000000 gives 0x883366CC, a
     * half-transparent primary.
     */
    private fun getColorBackground(): Int {
        return getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorBackground,
                (colorPrimary and 0x00FFFFFF) + 0x88000000.toInt()
        )
    }

    private fun getColorBackgroundDark(): Int {
        return getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorBackgroundDark,
                getColor(R.color.ujet_background_overlay_color_dark)
        )
    }

    private fun getColorWindowBackground(): Int {
        return getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorWindowBackground,
                getColor(R.color.ujet_white)
        )
    }

    private fun getColorWindowBackgroundDark(): Int {
        return getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorWindowBackgroundDark,
                getColor(R.color.ujet_picker_background_color_dark)
        )
    }

    /**
     * Reads the dark array directly instead of going through getUjetAttrs; its only caller,
     * channelBorderColor, reaches it just when dark mode is on.
     */
    private fun getDarkModePrimaryColor(colorResourceId: Int): Int {
        return attrsArrayDark.getColor(
                R.styleable.UjetAttrs_ujet_colorPrimary,
                getColor(colorResourceId)
        )
    }

    /**
     * Decides on each call, so a change of system night mode, or of the configuration flag, takes
     * effect at the next getter access.
     */
    private fun getUjetAttrs(): TypedArray {
        return if (this.isDarkModeEnabled) attrsArrayDark else attrsArrayLight
    }

    /**
     * A drawable attribute pointing at a missing resource gives null instead of throwing, so
     * companyLogo and defaultAvatar callers only need a null check.
     */
    private fun loadDrawable(typedArray: TypedArray, resId: Int): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable = typedArray.getDrawable(resId)
        } catch (e: Resources.NotFoundException) {
            // A missing drawable resource yields null
        }

        return drawable
    }

    /**
     * Returns a cached result when one exists, else computes dp times the display density and
     * stores it. With a density of 2.0, dpToPx(1f) yields 2f and the next call with 1f reads the
     * map.
     */
    fun dpToPx(dp: Float): Float {
        var px = cachedDimensions[dp]

        if (px == null) {
            px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    displayMetrics
            )
            cachedDimensions[dp] = px
        }

        return px
    }

    /**
     * getDimension returns pixels as a float, already scaled from the unit written in the style.
     */
    val buttonRadius: Float
        get() = getUjetAttrs().getDimension(
                R.styleable.UjetAttrs_ujet_buttonRadius,
                applicationContext.resources.getDimension(R.dimen.ujet_button_radius)
        )

    /**
     * In dark mode the border uses the dark style's primary colour, or a dedicated dark resource
     * when that style sets none; in light mode it is colorPrimary from the light array.
     */
    val channelBorderColor: Int
        get() = if (this.isDarkModeEnabled) {
            getDarkModePrimaryColor(R.color.ujet_channel_border_color_dark)
        } else colorPrimary

    val channelIconColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_channel_icon_color_dark)
        } else getColor(R.color.ujet_white)

    /**
     * The attribute index depends on the mode, and the caller's default is returned when the
     * chosen array does not set that attribute.
     */
    fun getChatCustomTitleTextColor(defaultColor: Int): Int {
        return if (this.isDarkModeEnabled) {
            getUjetAttrs().getColor(
                    R.styleable.UjetAttrs_ujet_chatCustomHeaderTextColorDark,
                    defaultColor
            )
        } else getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_chatCustomHeaderTextColor,
                defaultColor
        )
    }

    /**
     * The fallback is rounded to whole pixels by getDimensionPixelSize before becoming a float,
     * while a value set in the style keeps its fractional part.
     */
    val chatCustomTitleTextSize: Float
        get() = getUjetAttrs().getDimension(
                R.styleable.UjetAttrs_ujet_chatCustomHeaderTextSize,
                applicationContext.resources.getDimensionPixelSize(R.dimen.ujet_heading_3)
                    .toFloat()
        )

    /**
     * Returns the raw integer style flag from the attribute, Typeface.NORMAL when unset.
     */
    val chatCustomTitleTextStyle: Int
        get() = getUjetAttrs().getInt(
                R.styleable.UjetAttrs_ujet_chatCustomHeaderTextStyle,
                Typeface.NORMAL
        )

    val chatEndUserMessageTopBubbleColor: Int
        get() = if (this.isDarkModeEnabled) getColor(R.color.ujet_chat_local_message_background_dark)
        else getColor(R.color.ujet_chat_local_message_background)

    val chatFooterBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) getColor(R.color.ujet_chat_message_background_dark)
        else getColor(R.color.ujet_chat_message_background)

    val chatHumanAgentMessageBubbleBorderColor: Int
        get() = colorPrimary

    /**
     * Light mode uses the primary colour at alpha 25 through getColorPrimary, so the result
     * depends on that method's background check.
     */
    val chatHumanAgentMessageBubbleColor: Int
        get() = if (this.isDarkModeEnabled) colorPrimary else getColorPrimary(25)

    /**
     * The quick-reply colour getters pick a dark or light attribute by mode, but each falls back
     * to one shared resource for both modes.
     */
    val chatQuickReplyBackgroundColor: Int
        get() = getUjetAttrs().getColor(
                if (this.isDarkModeEnabled)
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonBackgroundDark
                else
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonBackground,
                getColor(
                        R.color.ujet_chat_quick_reply_buttons_background_color
                )
        )

    val chatQuickReplyButtonCornerRadius: Int
        get() = getUjetAttrs().getDimensionPixelSize(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonCornerRadius,
                applicationContext.resources.getDimensionPixelSize(R.dimen.ujet_chat_quick_reply_buttons_corner_radius)
        )

    /**
     * Falls back to the same resource as chatQuickReplyBackgroundColor, so pressed and normal
     * states look alike unless the style sets this attribute.
     */
    val chatQuickReplyButtonPressedBackgroundColorPrimary: Int
        get() = getUjetAttrs().getColor(
                if (this.isDarkModeEnabled)
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonPressedBackgroundDark
                else
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonPressedBackground,
                getColor(
                        R.color.ujet_chat_quick_reply_buttons_background_color
                )
        )

    val chatQuickReplyButtonPressedTextColor: Int
        get() = getUjetAttrs().getColor(
                if (this.isDarkModeEnabled)
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonPressedTextDark
                else
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonPressedText,
                getColor(
                        R.color.ujet_chat_quick_reply_buttons_text_color
                )
        )

    val chatQuickReplyButtonStrokeColor: Int
        get() = getUjetAttrs().getColor(
                if (this.isDarkModeEnabled)
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonStrokeDark
                else
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonStroke,
                getColor(
                        R.color.ujet_chat_quick_reply_buttons_stroke_color
                )
        )

    /**
     * The 1dp fallback is truncated by toInt, so a density of 2.75 gives 2 pixels, not 3.
     */
    val chatQuickReplyButtonStrokeWidth: Int
        get() = getUjetAttrs().getDimensionPixelSize(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonStrokeWidth,
                dpToPx(1f).toInt()
        )

    val chatQuickReplyButtonTextColor: Int
        get() = getUjetAttrs().getColor(
                if (this.isDarkModeEnabled)
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonTextDark
                else
                    R.styleable.UjetAttrs_ujet_colorChatQuickReplyButtonText,
                getColor(
                        R.color.ujet_chat_quick_reply_buttons_text_color
                )
        )

    val chatQuickReplyButtonVerticalMargins: Int
        get() = getUjetAttrs().getDimensionPixelSize(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonVerticalMargin,
                applicationContext.resources.getDimensionPixelSize(R.dimen.ujet_chat_quick_reply_buttons_vertical_margin)
        )

    /**
     * The attribute is read as a plain int and passed on unchanged; 3 is used when the style does
     * not set it.
     */
    val chatQuickReplyGravity: Int
        get() = getUjetAttrs().getInt(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonAlignment,
                3
        )

    val chatQuickReplyHorizontalPadding: Int
        get() = getUjetAttrs().getDimensionPixelSize(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonHorizontalPadding,
                applicationContext.resources.getDimensionPixelSize(R.dimen.ujet_chat_quick_reply_buttons_horizontal_padding)
        )

    /**
     * The elvis return inside the argument list ends the getter with null when the style names no
     * font, so findFont is only called with a real name.
     */
    val chatQuickReplyTypeFace: Typeface?
        get() {

            return DesignUtil.findFont(
                    applicationContext,
                    getUjetAttrs().getString(R.styleable.UjetAttrs_ujet_chatQuickReplyButtonTypeFace)
                            ?: return null,
                    null
            )
        }

    val chatQuickReplyVerticalPadding: Int
        get() = getUjetAttrs().getDimensionPixelSize(
                R.styleable.UjetAttrs_ujet_chatQuickReplyButtonVerticalPadding,
                applicationContext.resources.getDimensionPixelSize(R.dimen.ujet_chat_quick_reply_buttons_vertical_padding)
        )

    val chatTypingIndicatorColor: Int
        get() = if (this.isDarkModeEnabled) getColor(R.color.ujet_white)
        else getColor(R.color.ujet_black)

    val chatVirtualAgentInlineButtonBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_chat_message_background_dark)
        } else getColorPrimary(10)

    val chatVirtualAgentMessageBubbleBorderColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_chat_remote_virtual_agent_message_border_dark)
        } else colorPrimary

    val chatVirtualAgentMessageBubbleColor: Int
        get() = if (this.isDarkModeEnabled) getColor(R.color.ujet_chat_message_background_dark)
        else getColor(R.color.ujet_white)

    val colorDanger: Int
        get() = getColor(R.color.ujet_danger)

    val colorError: Int
        get() = getColor(R.color.ujet_error)

    /**
     * Every resource-based fallback in this class goes through this helper, with the application
     * context.
     */
    fun getColor(colorResource: Int): Int {
        return DesignUtil.getColor(applicationContext, colorResource)
    }

    /**
     * Read from whichever array matches the current mode, so light and dark styles can each set
     * their own primary.
     */
    val colorPrimary: Int
        get() = getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorPrimary,
                getColor(R.color.ujet_primary)
        )

    val colorPrimaryDark: Int
        get() = getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorPrimaryDark,
                getColor(R.color.ujet_primary_dark)
        )

    /**
     * Mixes 20 percent white into colorPrimary per channel. A red of 0x33 (51) becomes 51 × 0.8 +
     * 255 × 0.2 = 91.8, stored as 91.
     */
    val colorPrimaryLight: Int
        get() = ColorUtils.blendARGB(colorPrimary, Color.WHITE, 0.2f)

    /**
     * Reads ujet_colorBackground first: when the style sets it, that colour comes back unchanged
     * and alpha is not applied. Otherwise alpha replaces the primary's alpha byte, so alpha 25
     * (0x19) turns 0xFF3366CC into 0x193366CC.
     */
    fun getColorPrimary(alpha: Int): Int {
        return getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorBackground,
                ColorUtils.setAlphaComponent(colorPrimary, alpha)
        )
    }

    val colorText: Int
        get() = getUjetAttrs().getColor(
                R.styleable.UjetAttrs_ujet_colorText,
                getColor(R.color.ujet_text_secondary_light)
        )

    val companyLogo: Drawable?
        get() = loadDrawable(
                getUjetAttrs(),
                R.styleable.UjetAttrs_ujet_companyLogo
        )

    /**
     * Passed straight through from the configuration; null when it holds no options.
     */
    val customStylesOptions: UjetStylesOptions?
        get() = configuration.ujetStylesOptions

    val defaultAvatar: Drawable?
        get() = loadDrawable(getUjetAttrs(), R.styleable.UjetAttrs_ujet_defaultAvatar)

    val dialogBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) getColorWindowBackgroundDark()
        else getColorWindowBackground()

    val disabledChannelViewColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_focus_background_dark)
        } else getColor(R.color.ujet_disabled_background)

    val disabledTextColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_tertiary_dark)
        } else getColor(R.color.ujet_disabled_text)

    val dividerBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_gray)
        } else getColor(R.color.ujet_gray_light)

    /**
     * Returns a drawable resource id, not a colour, for the caller to load.
     */
    val emailSuccessIcon: Int
        get() = if (this.isDarkModeEnabled)
            R.drawable.ujet_email_success_icon_dark_mode
        else
            R.drawable.ujet_email_success_icon_light_mode

    val imageTintColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_channel_icon_color_dark)
        } else getColor(R.color.ujet_text_secondary_light)

    /**
     * Dark mode needs both the configuration flag and the system night mode; with the flag off,
     * the light array and light resources are used even at night.
     */
    val isDarkModeEnabled: Boolean
        get() {

            // Masking uiMode keeps only the night bits, so other bits such as the UI mode type do
            // not affect the comparison.
            val nightModeAttrs =
                    applicationContext.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
            val nightModeAttrsDark = android.content.res.Configuration.UI_MODE_NIGHT_YES

            return configuration.isDarkModeEnabled && nightModeAttrs == nightModeAttrsDark
        }

    val isRemoveAgentIconBorderEnabled: Boolean
        get() = configuration.isRemoveAgentIconBorderEnabled

    val localMessageTextColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_chat_local_message_text_color_dark)
        } else getColor(R.color.ujet_chat_local_message_text_color)

    val pickerBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) getColorWindowBackgroundDark()
        else getColorWindowBackground()

    val pickerSeparatorColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_picker_separator_color_dark)
        } else getColor(R.color.ujet_disabled)

    val pickerTextCenterColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_picker_highlighted_color_dark)
        } else getColor(R.color.ujet_text_primary_light)

    val pickerTextNoCenterColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_picker_disabled_color_dark)
        } else getColor(R.color.ujet_disabled)

    val primaryBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_background_color_dark)
        } else getColor(R.color.ujet_white)

    /**
     * Light mode falls through to getColorBackground, whose fallback is the half-transparent
     * primary.
     */
    val primaryBackgroundOverlayColor: Int
        get() = if (this.isDarkModeEnabled) getColorBackgroundDark()
        else getColorBackground()

    val ratingStarBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_picker_disabled_color_dark)
        } else getColor(R.color.ujet_picker_disabled_color_light)

    val remoteMessageTextColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_chat_remote_message_text_color_dark)
        } else getColor(R.color.ujet_chat_remote_message_text_color)

    val surveyFreeFormBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_survey_free_form_gray_dark)
        } else getColor(R.color.ujet_survey_free_form_gray_light)

    val surveyOutlineColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_survey_gray_dark)
        } else getColor(R.color.ujet_survey_gray)

    val surveyStarColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_survey_gray_dark)
        } else getColor(R.color.ujet_survey_stars_gray)

    val surveyTitleColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_survey_gray)
        } else getColor(R.color.ujet_text_secondary_light)

    val textFocusBackgroundColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_focus_background_dark)
        } else getColor(R.color.ujet_text_focus_background)

    val textLoadingViewColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_tertiary_dark)
        } else getColor(R.color.ujet_disabled_text_mask)

    val textPrimaryColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_primary_dark)
        } else getColor(R.color.ujet_text_primary_light)

    val textSecondaryColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_secondary_dark)
        } else getColor(R.color.ujet_text_secondary_light)

    val textTertiaryColor: Int
        get() = if (this.isDarkModeEnabled) {
            getColor(R.color.ujet_text_tertiary_dark)
        } else getColor(R.color.ujet_text_tertiary_light)

    /**
     * Same pattern as chatQuickReplyTypeFace: an unset attribute returns null before findFont
     * runs.
     */
    val typeFace: Typeface?
        get() {

            return DesignUtil.findFont(
                    applicationContext,
                    getUjetAttrs().getString(R.styleable.UjetAttrs_ujet_typeFace)
                            ?: return null,
                    null
            )
        }

    companion object {

        private const val LIGHT_THEME = "Light"
        private const val DARK_THEME = "Dark"

        /**
         * Weak, so the cached style can be collected once no caller holds it, after which
         * getInstance builds a new one.
         */
        private var reference: WeakReference<UjetStyle>? = null

        // Looks up "<base style name>.<theme>", falling back to the base style
        private fun getUjetStyleId(context: Context, theme: String, configuration: Configuration): Int {
            val ujetStyle = configuration.ujetStyleId

            // getResourceName throws Resources.NotFoundException if the configured style id does
            // not resolve.
            val array = context.resources
            val format = String.format("%s.%s",
                    context.resources.getResourceName(ujetStyle),
                    theme
            )

            val contextPackageName = context.packageName

            val resourceId = array.getIdentifier(format, "style", contextPackageName)

            // getIdentifier returns 0 when no such style exists, so a style without a Light or
            // Dark variant serves both modes.
            return if (resourceId != 0) resourceId else ujetStyle
        }

        @JvmStatic
        fun getInstance(context: Context, configuration: Configuration): UjetStyle {
            val cachedUjetStyle = reference?.get()

            return cachedUjetStyle ?: let {
                // Both arrays are obtained at once, so the instance can switch between them later
                // without touching the theme again.
                val lightThemeAttrs = context.obtainStyledAttributes(
                        getUjetStyleId(context, LIGHT_THEME, configuration),
                        R.styleable.UjetAttrs
                )
                val darkThemeAttrs = context.obtainStyledAttributes(
                        getUjetStyleId(context, DARK_THEME, configuration),
                        R.styleable.UjetAttrs
                )
                UjetStyle(
                        context,
                        configuration,
                        lightThemeAttrs,
                        darkThemeAttrs
                ).also {
                    // Cached only after construction succeeds; if obtaining the attributes throws,
                    // nothing is stored and the next call tries again.
                    reference = WeakReference(it)
                }
            }
        }
    }
}
