/*
 * Groups optional background, corner radius string, border, font and button styling for system
 * messages.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class SystemMessageStyle(
    var backgroundColor: String? = null,
    var cornerRadius: String? = null,
    var border: BorderStyle? = null,
    var font: FontStyle? = null,
    var buttonStyle: ButtonStyle? = null
)
