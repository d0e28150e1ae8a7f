/*
 * Optional chat header styling that reuses font and divider styles and adds nullable visibility
 * flags.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class ChatHeaderStyle(
    var textContent: String? = null,
    var font: FontStyle? = null,
    var messageTrayVisible: Boolean? = null,
    var agentIconVisible: Boolean? = null,
    var divider: DividerStyle? = null
)
