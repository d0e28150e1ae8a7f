/*
 * Pairs a divider color reference with an integer width, both nullable and null by default.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class DividerStyle(
    @SerializedName("color_reference") var color: String? = null,
    @SerializedName("width") var width: Int? = null
)
