/*
 * Describes an end button whose visibility defaults to true, with an optional font.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class EndButtonStyle(
    @SerializedName("visible") var visible: Boolean? = true,
    @SerializedName("font") var font: FontStyle? = null
)
