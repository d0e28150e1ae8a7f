/*
 * Nullable style settings for consumer message bubbles, plus a Position enum.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class ConsumerMessageStyle(
    var backgroundColor: String? = null,
    var cornerRadius: String? = null,
    var border: BorderStyle? = null,
    var font: FontStyle? = null,
    var icon: IconStyle? = null
) {
    /**
     * Its only constant, RIGHT, maps to the string "Right".
     */
    enum class Position(val value: String) {
        RIGHT("Right")
    }
}
