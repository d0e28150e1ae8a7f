/*
 * Holds optional styling for agent chat messages, reusing the shared border, font and icon styles;
 * each field is null unless set.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class AgentMessageStyle(
    var backgroundColor: String? = null,
    var cornerRadius: String? = null,
    var border: BorderStyle? = null,
    var font: FontStyle? = null,
    var icon: IconStyle? = null,
) {
    /**
     * Each constant carries a display string in its value.
     */
    enum class Position(val value: String) {
        DEFAULT("Default"),

        LEFT("Left")
    }
}
