/*
 * Holds a consumer message's styling: a background color reference and corner radius as strings,
 * plus nested border, font and avatar styles.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * All properties are nullable and default to null; the avatar key fills icon.
 */
data class ConsumerMessageStyle(
        @SerializedName("background_color_reference") var backgroundColor: String? = null,
        @SerializedName("corner_radius") var cornerRadius: String? = null,
        @SerializedName("border") var border: BorderStyle? = null,
        @SerializedName("font") var font: FontStyle? = null,
        @SerializedName("avatar") var icon: IconStyle? = null
)
