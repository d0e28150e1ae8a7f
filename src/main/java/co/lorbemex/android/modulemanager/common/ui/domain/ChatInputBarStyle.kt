/*
 * Holds style settings for the chat input bar; each property is a nullable var defaulting to null.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class ChatInputBarStyle(
    var backgroundColor: String? = null,
    var inputField: ChatInputFieldStyle? = null,
    var topBorder: BorderStyle? = null,
    var cameraIcon: IconStyle? = null,
    var cobrowseIcon: IconStyle? = null,
    var sendButton: SendButtonStyle? = null
)
