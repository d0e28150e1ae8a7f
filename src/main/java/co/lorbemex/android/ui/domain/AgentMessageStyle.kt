/*
 * Holds styling for agent messages, filled from the serialized keys named in the annotations;
 * every field is nullable and defaults to null.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class AgentMessageStyle(
  @SerializedName(value = "background_color_reference")
  var backgroundColor: String? = null,
  @SerializedName(value = "corner_radius")
  var cornerRadius: String? = null,
  @SerializedName(value = "border")
  var border: BorderStyle? = null,
  @SerializedName(value = "font")
  var font: FontStyle? = null,
  @SerializedName(value = "avatar")
  var icon: IconStyle? = null
)
