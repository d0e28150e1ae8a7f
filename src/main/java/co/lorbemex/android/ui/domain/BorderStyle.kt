/*
 * Holds a border's color reference and width; each stays null when its key is absent.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class BorderStyle(
  @SerializedName(value = "color_reference")
  var color: String? = null,
  @SerializedName(value = "width")
  var width: Int? = null
)
