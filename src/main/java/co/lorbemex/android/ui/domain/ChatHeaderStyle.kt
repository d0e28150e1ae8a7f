/*
 * Chat header styling read from serialized keys, where every field defaults to null when its key
 * is missing.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class ChatHeaderStyle(
  @SerializedName(value = "text_content")
  var textContent: String? = null,
  @SerializedName(value = "font")
  var font: FontStyle? = null,
  @SerializedName(value = "visible")
  var messageTrayVisible: Boolean? = null,
  @SerializedName(value = "show_avatar_icon")
  var agentIconVisible: Boolean? = null,
  @SerializedName(value = "divider")
  var divider: DividerStyle? = null
)
