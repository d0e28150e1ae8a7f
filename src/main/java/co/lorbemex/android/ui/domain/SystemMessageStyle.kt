/*
 * Holds a system message's styling with the same color, radius, border and font properties as the
 * consumer style, but with a button style in place of an avatar.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Every property is nullable and defaults to null.
 */
data class SystemMessageStyle(
    @SerializedName("background_color_reference") var backgroundColor: String? = null,
    @SerializedName("corner_radius") var cornerRadius: String? = null,
    @SerializedName("border") var border: BorderStyle? = null,
    @SerializedName("font") var font: FontStyle? = null,
    @SerializedName("button_style") var buttonStyle: ButtonStyle? = null
)
