/*
 * Applies colors, typefaces, corner radii, borders and state-dependent color lists from a
 * UjetStyle to Android views: FancyButton, MaterialButton, TextView, EditText, ImageView, Picker
 * and plain View backgrounds. Each public method reads values from the given style and writes them
 * straight onto one view. The object keeps no state, so calls can come in any order, but a later
 * call replaces whatever an earlier one set on the same view property. Private helpers derive
 * focus and disabled shades from a base color and recolor drawable layers; the FancyButton styling
 * methods share these helpers.
 */
package co.lorbemex.android.ui.style

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.BlendModeColorFilterCompat

import co.lorbemex.android.ui.R
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.picker.Picker

import com.google.android.material.button.MaterialButton

import co.lorbemex.android.ContextColorCompat

import kotlin.math.max

/**
 * Set of methods for applying UX stylings to views
 */
object UjetViewStyler {

    /**
     * Keeps the RGB channels and halves the alpha with integer division, e.g. 0xFF3366CC becomes
     * 0x7F3366CC (255 / 2 = 127). A fully transparent color stays transparent.
     */
    private fun getDisabledColor(color: Int) = ColorUtils.setAlphaComponent(color, Color.alpha(color) / 2)

    /**
     * Produces the focused shade for FancyButton states by darkening a color by a fixed step, so a
     * focused button looks slightly darker than its normal state.
     */
    private fun getFocusColor(color: Int): Int {
        // Black can't be darkened any further, so halve its alpha instead
        if (ColorUtils.setAlphaComponent(color, 255) == Color.BLACK) {
            // The black test forces alpha to 255 before comparing, so pure black at any alpha
            // lands here, e.g. alpha 200 becomes 100.
            return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * 0.5f).toInt())
        }

        // Subtracts 25 from each channel, clamps at 0 and keeps alpha, e.g. (100, 150, 200)
        // becomes (75, 125, 175) and (10, 20, 30) becomes (0, 0, 5).
        return Color.argb(
            Color.alpha(color),
            max(0, Color.red(color) - 25),
            max(0, Color.green(color) - 25),
            max(0, Color.blue(color) - 25)
        )
    }

    @JvmStatic
    fun overrideTypeface(ujetStyle: UjetStyle, textView: TextView) {
        // keep the original style flags intact by adding on top of them
        if (textView.typeface != null) {
            textView.setTypeface(ujetStyle.typeFace, textView.typeface.style)
        } else {
            // With no current typeface there are no style flags to keep, so the style's typeface
            // is assigned as is.
            textView.typeface = ujetStyle.typeFace
        }
    }

    /**
     * Recolors only ShapeDrawable, GradientDrawable and ColorDrawable; a drawable of any other
     * type is left unchanged.
     */
    private fun setColor(drawable: Drawable, color: Int) {
        when (drawable) {
            is ShapeDrawable -> drawable.paint.color = color
            is GradientDrawable -> drawable.setColor(color)
            is ColorDrawable -> drawable.color = color
        }
    }

    /**
     * Fills the normal, focus and disabled states from one base background color and one text
     * color, deriving focus with getFocusColor and disabled with getDisabledColor. Removes the
     * border and applies the style's radius and typeface.
     */
    private fun styleButton(ujetStyle: UjetStyle, button: FancyButton, color: Int, white: Int) {
        button.setBackgroundColor(color)
        button.setFocusBackgroundColor(getFocusColor(color))
        button.setDisabledBackgroundColor(getDisabledColor(color))
        button.setTextColor(white)
        button.setFocusTextColor(getFocusColor(white))
        button.setDisabledTextColor(getDisabledColor(white))
        button.setBorderWidth(0)
        // toInt truncates the fractional radius, e.g. 12.8 becomes 12.
        button.setRadius(ujetStyle.buttonRadius.toInt())
        button.setCustomTypeFace(ujetStyle.typeFace)
    }

    @JvmStatic
    fun styleButtonIconColor(ujetStyle: UjetStyle, button: FancyButton) {
        // Passes the normal icon color and its darkened focus shade together.
        button.setIconColor(ujetStyle.colorPrimary, getFocusColor(ujetStyle.colorPrimary))
    }

    @JvmStatic
    fun styleDialogBackground(ujetStyle: UjetStyle, view: View) {
        view.setBackgroundColor(ujetStyle.dialogBackgroundColor)
    }

    @JvmStatic
    fun styleFlatButton(ujetStyle: UjetStyle, button: FancyButton) {
        // Background is identical in the normal and focused states, so focus shows only through
        // the darkened text color; this method sets no disabled background.
        button.setBackgroundColor(ujetStyle.primaryBackgroundColor)
        button.setFocusBackgroundColor(ujetStyle.primaryBackgroundColor)
        button.setTextColor(ujetStyle.colorPrimary)
        button.setFocusTextColor(getFocusColor(ujetStyle.colorPrimary))
        button.setDisabledTextColor(getDisabledColor(ujetStyle.colorPrimary))
        button.setBorderWidth(0)
        button.setRadius(ujetStyle.buttonRadius.toInt())
    }

    @JvmStatic
    fun styleFragmentBackground(ujetStyle: UjetStyle, view: View) {
        // Loads a new drawable for each call, so recoloring it does not alter the one held by
        // other views. When the lookup returns null, the view is left untouched.
        val background = ContextColorCompat.getDrawable(view.context, R.drawable.ujet_fragment_background) ?: return

        // A layered background with two or more layers gets the overlay color on layer 0 and the
        // picker color on layer 1, and any further layers keep their colors. A single layer gets
        // the overlay color. A drawable that is not layered is recolored as a whole.
        if (background is LayerDrawable) {
            if (background.numberOfLayers > 1) {
                setColor(background.getDrawable(0), ujetStyle.primaryBackgroundOverlayColor)
                setColor(background.getDrawable(1), ujetStyle.pickerBackgroundColor)
            } else if (background.numberOfLayers > 0) {
                    val drawable = background.getDrawable(0)
                    setColor(drawable, ujetStyle.primaryBackgroundOverlayColor)
            }
        } else {
            setColor(background, ujetStyle.primaryBackgroundOverlayColor)
        }

        // Padding is read before the background is assigned, because setting a background can
        // replace the view's padding with the drawable's own padding.
        val paddingLeft = view.paddingLeft
        val paddingRight = view.paddingRight
        val paddingBottom = view.paddingBottom
        val paddingTop = view.paddingTop
        view.background = background

        // Sets the padding just in case background has padding
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    @JvmStatic
    fun styleInvertedButton(ujetStyle: UjetStyle, button: FancyButton) {
        // On focus the colors swap: the background becomes colorPrimary and the text becomes the
        // primary background color, with a border of the same primary color.
        button.setBackgroundColor(ujetStyle.primaryBackgroundColor)
        button.setFocusBackgroundColor(ujetStyle.colorPrimary)
        button.setTextColor(ujetStyle.colorPrimary)
        button.setFocusTextColor(ujetStyle.primaryBackgroundColor)
        button.setDisabledTextColor(getDisabledColor(ujetStyle.colorPrimary))
        button.setRadius(ujetStyle.buttonRadius.toInt())
        // The 2dp border width goes through the style's dpToPx and is truncated to whole pixels.
        button.setBorderWidth(ujetStyle.dpToPx(2f).toInt())
        button.setBorderColor(ujetStyle.colorPrimary)
        button.setFocusBorderColor(ujetStyle.colorPrimary)
        button.setDisabledBorderColor(getDisabledColor(ujetStyle.colorPrimary))
    }

    @JvmStatic
    fun stylePickerView(ujetStyle: UjetStyle, pickerView: Picker) {
        // The item at the center of the picker and the items around it get separate text colors.
        pickerView.setColorTextCenter(ujetStyle.pickerTextCenterColor)
        pickerView.setColorTextNoCenter(ujetStyle.pickerTextNoCenterColor)
        pickerView.setSeparatorColor(ujetStyle.pickerSeparatorColor)
        pickerView.setTypeFace(ujetStyle.typeFace)
    }

    @JvmStatic
    fun stylePrimaryButton(ujetStyle: UjetStyle, button: FancyButton) {
        // Primary FancyButton: colorPrimary background with white text, plus focus and disabled
        // shades derived in styleButton.
        styleButton(ujetStyle, button, ujetStyle.colorPrimary, ujetStyle.getColor(R.color.ujet_white))
    }

    @JvmStatic
    fun stylePrimaryText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.textPrimaryColor)
    }

    @JvmStatic
    fun styleSecondaryEditText(ujetStyle: UjetStyle, editText: EditText) {
        editText.setTextColor(ujetStyle.textSecondaryColor)
        editText.setHintTextColor(ujetStyle.pickerTextNoCenterColor)
        // Tints the EditText background with the primary color in every state, because valueOf
        // builds a single-color state list.
        editText.backgroundTintList = ColorStateList.valueOf(ujetStyle.colorPrimary)
    }

    @JvmStatic
    fun styleSecondaryText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.textSecondaryColor)
    }

    /**
     * SRC_IN keeps the background's shape and replaces its color with colorArg. A fully
     * transparent colorArg therefore hides the background, and otherwise it turns white. The view
     * must already have a background.
     */
    fun applyAvatarBackgroundColor(ujetStyle: UjetStyle, view: View) {
        // Remove background based on style argument
        val colorArg = when {
            ujetStyle.isRemoveAgentIconBorderEnabled -> Color.argb(0, 0, 0, 0)
            else -> Color.WHITE
        }
        view.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorArg, BlendModeCompat.SRC_IN)
    }

    /**
     * Works like applyAvatarBackgroundColor, but paints the caller's color when the border is not
     * removed.
     */
    fun applyAvatarBorderColor(ujetStyle: UjetStyle, color: Int, view: View) {
        // Remove border when the style disables it
        val colorArg = when {
            ujetStyle.isRemoveAgentIconBorderEnabled -> Color.argb(0, 0, 0, 0)
            else -> color
        }
        view.background.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorArg, BlendModeCompat.SRC_IN)
    }

    fun styleChatButton(ujetStyle: UjetStyle, button: ImageView) {
        // Entries are matched in order and the empty state set matches everything, so it must come
        // last. A disabled button gets alpha 76 and an enabled one gets the full tint.
        button.imageTintList = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(
                ColorUtils.setAlphaComponent(ujetStyle.imageTintColor, 76), // 30% alpha
                ujetStyle.imageTintColor
            )
        )
        button.setBackgroundColor(ujetStyle.chatFooterBackgroundColor)
    }

    fun styleChatCustomTitleText(ujetStyle: UjetStyle, textView: TextView) {
        // The text color is whatever getChatCustomTitleTextColor returns when it is given
        // textPrimaryColor.
        textView.setTextColor(
            ujetStyle.getChatCustomTitleTextColor(
                ujetStyle.textPrimaryColor
            )
        )
        val customTextStyle = ujetStyle.chatCustomTitleTextStyle
        val customTextSize = ujetStyle.chatCustomTitleTextSize

        // The style int passed with the typeface applies the style's bold or italic flags.
        textView.setTypeface(ujetStyle.typeFace, customTextStyle)
        // COMPLEX_UNIT_PX uses the size as raw pixels with no sp or density scaling, e.g. 42f
        // draws 42 pixels on any screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customTextSize)
    }

    fun styleChatQuickReplyIndividualButton(
        ujetStyle: UjetStyle,
        index: Int,
        button: MaterialButton
    ) {
        // Requires the button to sit directly inside a LinearLayout and to carry
        // LinearLayout.LayoutParams; otherwise the casts here and below throw. The parent's
        // gravity is set again for every button styled.
        val linearLayout = button.parent as LinearLayout
        linearLayout.gravity = ujetStyle.chatQuickReplyGravity

        button.typeface = ujetStyle.chatQuickReplyTypeFace

        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    ujetStyle.chatQuickReplyButtonPressedTextColor,
                    ujetStyle.chatQuickReplyButtonTextColor
                )
            )
        )
        button.setBackgroundColor(ujetStyle.chatQuickReplyBackgroundColor)

        val color = ujetStyle.chatQuickReplyButtonStrokeColor
        button.strokeWidth =
            ujetStyle.chatQuickReplyButtonStrokeWidth

        button.cornerRadius = ujetStyle.chatQuickReplyButtonCornerRadius

        // Only buttons after the first get a top margin, so the first button stays flush with the
        // top. For example, index 0 gets no margin while indexes 1 and 2 each get the vertical
        // margin above them.
        if (index > 0) {
            val margin = ujetStyle.chatQuickReplyButtonVerticalMargins
            val params = button.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, margin, 0, 0)
        }

        // Both entries hold the same color, so the stroke looks the same whether or not the button
        // is pressed.
        button.strokeColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                color,
                color
            )
        )
        // The ripple in the pressed background color is the only press feedback on the background,
        // because the background color set above has no pressed variant.
        button.rippleColor =
            ColorStateList.valueOf(ujetStyle.chatQuickReplyButtonPressedBackgroundColorPrimary)

        val horizontalPadding = ujetStyle.chatQuickReplyHorizontalPadding
        val verticalPadding = ujetStyle.chatQuickReplyVerticalPadding

        // The same horizontal value goes on both sides and the same vertical value on top and
        // bottom, all in pixels as the style provides them.
        button.setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
    }

    fun styleDangerButton(ujetStyle: UjetStyle, button: MaterialButton) {
        button.typeface = ujetStyle.typeFace
        // Text stays white in the disabled, pressed and default states alike; order matters
        // because the empty state set must be the last entry.
        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    ujetStyle.getColor(R.color.ujet_white),
                    ujetStyle.getColor(R.color.ujet_white),
                    ujetStyle.getColor(R.color.ujet_white)
                )
            )
        )
        button.setBackgroundColor(ujetStyle.getColor(R.color.ujet_danger))
        // The stroke stays the danger color except while the button is pressed, when it drops to
        // alpha 76.
        button.strokeColor = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                ujetStyle.getColor(R.color.ujet_danger),
                ColorUtils.setAlphaComponent(ujetStyle.getColor(R.color.ujet_danger), 76),
                ujetStyle.getColor(R.color.ujet_danger)
            )
        )
        button.rippleColor =
            ColorStateList.valueOf(ujetStyle.getColor(R.color.ujet_white))

        button.iconTint =
            ColorStateList.valueOf(ujetStyle.getColor(R.color.ujet_white))
    }

    fun styleFragmentBottomBackground(ujetStyle: UjetStyle, view: View) {
        // Replaces any existing background with a new solid ColorDrawable in the overlay color.
        view.background = ColorDrawable(ujetStyle.primaryBackgroundOverlayColor)
    }

    fun styleLocalChatLinkText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setLinkTextColor(ujetStyle.localMessageTextColor)
    }

    fun styleLocalChatText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.localMessageTextColor)
        textView.typeface = ujetStyle.typeFace
    }

    fun stylePrimaryEditText(ujetStyle: UjetStyle, editText: EditText) {
        editText.setTextColor(ujetStyle.textPrimaryColor)
        editText.setHintTextColor(ujetStyle.pickerTextNoCenterColor)
        editText.backgroundTintList = ColorStateList.valueOf(ujetStyle.colorPrimary)
    }

    fun styleRemoteChatLinkText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setLinkTextColor(ujetStyle.remoteMessageTextColor)
    }

    fun styleRemoteChatText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.remoteMessageTextColor)
        textView.typeface = ujetStyle.typeFace
    }

    fun styleSecondaryButton(ujetStyle: UjetStyle, button: MaterialButton) {
        button.typeface = ujetStyle.typeFace
        // Disabled text uses disabledTextColor, while pressed and default share textPrimaryColor,
        // so pressing changes the text only through the ripple.
        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(
                    ujetStyle.disabledTextColor,
                    ujetStyle.textPrimaryColor,
                    ujetStyle.textPrimaryColor
                )
            )
        )
        button.setBackgroundColor(ujetStyle.getColor(R.color.ujet_white))
        // Disabled buttons take getColorPrimary(76) for the stroke, and pressed and default share
        // colorPrimaryLight; the icon tint below follows the same three states.
        button.strokeColor = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                ujetStyle.getColorPrimary(76),
                ujetStyle.colorPrimaryLight,
                ujetStyle.colorPrimaryLight
            )
        )
        button.rippleColor = ColorStateList.valueOf(ujetStyle.colorPrimary)
        button.iconTint = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                ujetStyle.getColorPrimary(76),
                ujetStyle.colorPrimaryLight,
                ujetStyle.colorPrimaryLight
            )
        )
    }

    fun styleSecondaryLinkText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setLinkTextColor(ujetStyle.textSecondaryColor)
    }

    fun styleSurveyTitleText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.surveyTitleColor)
    }

    fun styleTertiaryEditText(ujetStyle: UjetStyle, editText: EditText) {
        editText.setTextColor(ujetStyle.textTertiaryColor)
        editText.setHintTextColor(ujetStyle.pickerTextNoCenterColor)
    }

    fun styleTertiaryText(ujetStyle: UjetStyle, textView: TextView) {
        textView.setTextColor(ujetStyle.textTertiaryColor)
    }

    /**
     * This overload uses the style's secondary text color only in dark mode and otherwise keeps
     * the caller's defaultColor.
     */
    fun styleSecondaryText(ujetStyle: UjetStyle, textView: TextView, defaultColor: Int) {
        val color = if (ujetStyle.isDarkModeEnabled) {
            ujetStyle.textSecondaryColor
        } else {
            defaultColor
        }

        textView.setTextColor(color)
    }

    /**
     * This MaterialButton overload is chosen over the FancyButton one by parameter type. At rest
     * the button shows the inline background color with primary text, and while pressed it
     * switches to a colorPrimary background with white text. The stroke is colorPrimary in every
     * state.
     */
    fun stylePrimaryButton(ujetStyle: UjetStyle, button: MaterialButton) {
        button.typeface = ujetStyle.typeFace
        button.strokeColor = ColorStateList.valueOf(ujetStyle.colorPrimary)
        button.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(ujetStyle.getColor(R.color.ujet_white), ujetStyle.textPrimaryColor)
            )
        )
        button.backgroundTintList =
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf()
                ),
                intArrayOf(ujetStyle.colorPrimary, ujetStyle.chatVirtualAgentInlineButtonBackgroundColor)
            )
        button.rippleColor = ColorStateList.valueOf(ujetStyle.colorPrimary)
    }
}
