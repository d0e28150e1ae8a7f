/*
 * Button styling with the same shape as AgentMessageStyle minus the avatar; it nests BorderStyle
 * and FontStyle, all defaulting to null.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class ButtonStyle(
  @SerializedName(value = "background_color_reference")
  var backgroundColor: String? = null,
  @SerializedName(value = "corner_radius")
  var cornerRadius: String? = null,
  @SerializedName(value = "border")
  var border: BorderStyle? = null,
  @SerializedName(value = "font")
  var font: FontStyle? = null
)
