/*
 * Describes a send button whose visibility defaults to true; the image_reference key fills image,
 * and text color is optional.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class SendButtonStyle(
    @SerializedName("visible") var visible: Boolean? = true,
    @SerializedName("image_reference") var image: String? = null,
    @SerializedName("text_color") var textColor: String? = null
)
