/*
 * Groups the chat input bar's styling, nesting the field, border, icon and send-button styles
 * under the annotated keys.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Every property defaults to null, so an instance can be built with no arguments and any absent
 * part stays null.
 */
data class ChatInputBarStyle(

    @SerializedName("background_color_reference")
    var backgroundColor: String? = null,

    @SerializedName("input_field")
    var inputField: ChatInputFieldStyle? = null,

    @SerializedName("top_border")
    var topBorder: BorderStyle? = null,

    @SerializedName("camera_icon")
    var cameraIcon: IconStyle? = null,

    @SerializedName("cobrowse_icon")
    var cobrowseIcon: IconStyle? = null,

    @SerializedName("send_button")
    var sendButton: SendButtonStyle? = null

)
