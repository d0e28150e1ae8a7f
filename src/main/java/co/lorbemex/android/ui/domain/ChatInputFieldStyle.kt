/*
 * Holds styling for the text field inside the chat input bar, with nested font and border styles.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Corner radius is stored as a String, not a number.
 */
data class ChatInputFieldStyle(

    @SerializedName("cursor_color_reference")
    var cursorColor: String? = null,

    @SerializedName("placeholder_text")
    var placeholderText: String? = null,

    @SerializedName("corner_radius")
    var cornerRadius: String? = null,

    @SerializedName("font")
    var font: FontStyle? = null,

    @SerializedName("border")
    var border: BorderStyle? = null

)
