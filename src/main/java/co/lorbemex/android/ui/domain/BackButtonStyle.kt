/*
 * Styles the back button; visible defaults to true when unspecified, while image stays null.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class BackButtonStyle(
  @SerializedName(value = "visible")
  var visible: Boolean? = true,
  @SerializedName(value = "image_reference")
  var image: String? = null
)
