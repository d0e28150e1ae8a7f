/*
 * Gathers font settings used by other styles: a color reference, style and family strings, and an
 * integer size, all null by default.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class FontStyle(
    @SerializedName("color_reference") var colorReference: String? = null,
    @SerializedName("style") var style: String? = null,
    @SerializedName("family") var family: String? = null,
    @SerializedName("size") var size: Int? = null
)
